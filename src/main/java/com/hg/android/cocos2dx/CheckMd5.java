/*
 * Builds a string from the running app's own signing certificate plus a caller key, and returns
 * what PubUtils.MD5 makes of it. getSingInfo reads the first signature of this package and hands
 * its bytes to parseSignature. parseSignature parses them as an X.509 certificate and joins, in a
 * fixed order, the signature algorithm name, either a trimmed modulus or the whole public key
 * text, the serial number, the subject and the key. Two private helpers instead return a first
 * signature as a char string, one from the installed package list and one by reflection on an APK
 * file path.
 */
package com.hg.android.cocos2dx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.DisplayMetrics;

import com.jallatro.pay.util.PubUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

public class CheckMd5 {

	Context ctx1;

	public void GetChannelCode(Context context) {
		this.ctx1 = context;
	}

	/**
	 * 已安装的APK获取签名
	 */
	private String getSign(Context context) {
		String s = null;
		int flags = PackageManager.GET_SIGNATURES;
		PackageManager packageManager = context.getPackageManager();
		List packageInfoList = packageManager.getInstalledPackages(flags);
		for (Iterator iterator = packageInfoList.iterator(); iterator.hasNext();) {
			PackageInfo pak = (PackageInfo) iterator.next();
			// Walks every installed package, fetched with signatures, and stops at the one named
			// like this app; if none matches, s stays null.
			if (pak.packageName.equals(context.getPackageName())) {
				// Only the first signature is used, as a char string rather than certificate
				// bytes.
				s = pak.signatures[0].toCharsString();
				break;
			}
		}
		return s;

	}

	/**
	 * 未安装的APK获取签名
	 */
	private String showUninstallAPKSignatures(String apk_file_path) {

		String PATH_PackageParser = "android.content.pm.PackageParser";

		String mSignature = null;

		try {
			// 反射得到pkgParserCls对象并实例化,有参数
			Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
			Class<?>[] typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			// Finds the public PackageParser constructor that takes one String and builds a parser
			// for the APK path.
			Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = apk_file_path;
			Object pkgParser = pkgParserCt.newInstance(valueArgs);

			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();

			typeArgs = new Class<?>[4];
			typeArgs[0] = File.class;
			typeArgs[1] = String.class;
			typeArgs[2] = DisplayMetrics.class;
			typeArgs[3] = Integer.TYPE;

			// getDeclaredMethod matches only a method declared on PackageParser itself with
			// exactly these four parameter types; otherwise it throws and the method returns null.
			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);

			valueArgs = new Object[4];
			valueArgs[0] = new File(apk_file_path);
			valueArgs[1] = apk_file_path;
			valueArgs[2] = metrics;
			valueArgs[3] = PackageManager.GET_SIGNATURES;
			Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);

			typeArgs = new Class<?>[2];
			typeArgs[0] = pkgParserPkg.getClass();
			typeArgs[1] = Integer.TYPE;
			// The parameter type is taken from the runtime class of the parsed package, and
			// collectCertificates runs on it before its mSignatures field is read below.
			Method pkgParser_collectCertificatesMtd = pkgParserCls.getDeclaredMethod("collectCertificates", typeArgs);
			valueArgs = new Object[2];
			valueArgs[0] = pkgParserPkg;
			valueArgs[1] = PackageManager.GET_SIGNATURES;
			pkgParser_collectCertificatesMtd.invoke(pkgParser, valueArgs);

			Field packageInfoFld = pkgParserPkg.getClass().getDeclaredField("mSignatures");

			Signature[] info = (Signature[]) packageInfoFld.get(pkgParserPkg);
			mSignature = info[0].toCharsString();

		} catch (Exception e) {
			// Any reflection or parsing failure lands here, so the caller gets null instead of an
			// exception.
			e.printStackTrace();
		}
		return mSignature;
	}

	/**
	 * 获取签名数据
	 */

	public String getSingInfo(String key, Context context) {
		String md5 = null;
		try {
			// Asks for this package's own info with GET_SIGNATURES; a failure, including one
			// thrown inside parseSignature, is printed and null is returned.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature sig = packageInfo.signatures[0];
			md5 = (String) parseSignature(sig.toByteArray(), key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

	public String parseSignature(byte[] signature, String key) {
		String result = null;
		String data = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));

			String publickey = cert.getPublicKey().toString();

			String serialNumber = cert.getSerialNumber().toString().trim();
			String sign = cert.getSigAlgName().trim();
			String subject = cert.getSubjectDN().toString().trim();

			// split(":")[1] keeps only the text between the first and second colon, so in text
			// such as "RSA ... modulus: ab cd, exponent: 10" the piece after "modulus" is taken.
			if (publickey.contains("modulus:")) {

				// 取modulus后的字符串（前257位）并去掉空格，再参与md5
				String keyTemp = publickey.split(":")[1];
				String publicKeyModulus = keyTemp.substring(0, 257).replace(" ", "");

				// The pieces are joined with no separator in this exact order; reordering them or
				// changing any piece changes the digest.
				data = sign + publicKeyModulus + serialNumber + subject + key;
			} else {
				data = sign + publickey + serialNumber + subject + key;
			}

			// Upper-casing before hashing makes the letter case of the key and of every
			// certificate field irrelevant to the result.
			data = data.toUpperCase();
			result = PubUtils.MD5(data);

		} catch (CertificateException e) {
			// Only CertificateException is caught here; other runtime exceptions go up to the
			// caller.
			e.printStackTrace();
		}

		return result;
	}

}
