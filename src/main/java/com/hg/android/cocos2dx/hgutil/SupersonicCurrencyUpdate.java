/*
 * Polls a rewards server for currency earned by each registered listener and hands the amounts
 * back on the UI thread. A single shared instance keeps the listener list, a UI-thread Handler and
 * the polling delay. requestCurrencyUpdate resets the delay and posts currencyRunner one second
 * later. The runner starts an UpdateTask for the current listener. The task queries and claims
 * rewards in the background, then in onPostExecute it either moves straight on to the next
 * listener or, after the last one, goes back to the first and waits for the next backed-off delay.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Main class for the SupersonicSDK integration.
 */
public class SupersonicCurrencyUpdate {
    /**
     * Listeners are polled in list order; duplicates are never added.
     */
    private ArrayList<SupersonicCurrencyUpdateListener> currencyListeners = new ArrayList<SupersonicCurrencyUpdateListener>();
    private Handler currencyHandler = null;
    /**
     * The listener whose request is running or due next; it is null when the runner should do
     * nothing.
     */
    private SupersonicCurrencyUpdateListener currentCurrencyListener = null;
    /**
     * Seconds until the next full polling round after the last listener is done; 0 means polling
     * was just restarted.
     */
    private int currencyTimer = 0;
    
    /**
     * Created lazily on the first sharedInstance call; every later call returns the same object.
     */
    private static SupersonicCurrencyUpdate instance;
    public static SupersonicCurrencyUpdate sharedInstance() {
    	if (instance == null) {
    		instance = new SupersonicCurrencyUpdate();
    	}
    	return instance;
    }
    
    /**
     * Method which starts automatics updates for the handler that calls this
     * method. Also manual updates can be triggered via requestCurrencyUpdate.
     * 
     * @param listener The listener which should receive currency updates.
     */
    public void registerCurrencyUpdateListener(SupersonicCurrencyUpdateListener listener) {
        if (!currencyListeners.contains(listener)) {
            currencyListeners.add(listener);
        }
        // Only the first listener starts polling; later ones are picked up by the running cycle in
        // onPostExecute.
        if (currencyListeners.size() == 1) {
        	requestCurrencyUpdate();
        }
    }
    
    /**
     * Removes the previous added currency listener and unregisters all
     * automatically triggered calls.
     */
    public void unregisterCurrencyUpdateListener(SupersonicCurrencyUpdateListener listener) {
        currencyListeners.remove(listener);
        // Pending rounds are dropped only once no listener is left; a task already running still
        // completes.
        if (currencyListeners.size() == 0) {
        	if (currencyHandler != null) {
	            currencyHandler.removeCallbacks(currencyRunner);
	        }
        }
    }
    
    /**
     * Method to start a currency update, beginning with the first registered
     * listener. Resets the polling interval and schedules the first request
     * one second later.
     */
    public void requestCurrencyUpdate() {
    	// Each update starts at the head of the list.
    	this.currentCurrencyListener = this.currencyListeners.get(0);
    	Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			public void run() {
		        // Created inside runOnUiThread, so the Handler is bound to the main looper and all
		        // runner posts run on the UI thread.
		        if (currencyHandler == null) {
		            currencyHandler = new Handler();
		        }
		        // Removing before posting keeps repeated requests from stacking up duplicate
		        // rounds.
		        currencyHandler.removeCallbacks(currencyRunner);
		        currencyTimer = 0;
		        currencyHandler.postDelayed(currencyRunner, 1 * 1000);
			}
		});
    }
    
    private Runnable currencyRunner = new Runnable() {
        @Override
        public void run() {
            if (currentCurrencyListener != null) {
	            UpdateTask updateTask = new UpdateTask();
	            updateTask.execute(currentCurrencyListener);
            }
        }
    };
    
    private class UpdateTask extends AsyncTask<SupersonicCurrencyUpdateListener, Integer, Integer> {
        @Override
        protected Integer doInBackground(SupersonicCurrencyUpdateListener... params) {
            // A task started with no listener reports 0.
            if (params.length <= 0) {
                return 0;
            }

            SupersonicCurrencyUpdateListener listener = params[0];

            if (listener != null) {
                try {
                    // The base URL comes from the system property rewards.server.url, or the
                    // built-in default. String.valueOf turns a null user or app name into the text
                    // "null" before encoding.
                    String urlString = System.getProperty("rewards.server.url", "https://rewards.publisher.example") + "/check.php?user=" + URLEncoder.encode(String.valueOf(listener.getUserIdentifier()), "UTF-8") + "&app=" + URLEncoder.encode(String.valueOf(listener.getApplicationName()), "UTF-8");
                    
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    HttpURLConnection urlConnection2 = null;
                    InputStreamReader inputStreamReader = null;
                    InputStreamReader inputStreamReader2 = null;
                    try {
                        inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        // Reads the whole body and joins the lines without separators.
                        do {
                            line = reader.readLine();
                            if (line != null) {
                                sb.append(line);
                            }
                        } while (line != null);

                        String response = sb.toString();
                        if (response == null) {
                            return 0;
                        }
                        
                        // The check reply must be "count@identifier". For example, "5@abc" gives a
                        // count of 5 and the issued id "abc", while "5@abc@x" (three parts) or
                        // "5@" (split drops the trailing empty part, leaving one) yields 0.
                        String[] parts = response.split("@");

                        if (parts.length != 2) {
                            return 0;
                        }

                        String count = parts[0];
                        String identifier = parts[1];

                        int result = 0;

                        // A count that is not a number stays 0 and ends the task below.
                        try {
                            result = Integer.parseInt(count);
                        } catch (NumberFormatException exc) {
                        }

                        if (result <= 0 || identifier == null) {
                            return 0;
                        }

                        // Claims the issued id that the check returned, for the same user and app.
                        String urlString2 = System.getProperty("rewards.server.url", "https://rewards.publisher.example") + "/claim.php?user=" + URLEncoder.encode(String.valueOf(listener.getUserIdentifier()), "UTF-8") + "&app=" + URLEncoder.encode(String.valueOf(listener.getApplicationName()), "UTF-8") + "&issued=" + URLEncoder.encode(identifier, "UTF-8");
                        
                        URL url2 = new URL(urlString2);
                        urlConnection2 = (HttpURLConnection)url2.openConnection();
                        inputStreamReader2 = new InputStreamReader(urlConnection2.getInputStream());
                        BufferedReader reader2 = new BufferedReader(inputStreamReader2);
                        sb = new StringBuilder();
                        do {
                            line = reader2.readLine();
                            if (line != null) {
                                sb.append(line);
                            }
                        } while (line != null);

                        String response2 = sb.toString();
                        // Anything but exactly "ok" discards the count, so no currency is reported
                        // for this claim.
                        if (!("ok".equals(response2))) {
                            Log.e("SupersonicSDK", "Invalid server response: " + response2);
                            result = 0;
                        }

                        return result;
                    } catch (Exception exc) {
                        Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", exc);
                    } finally {
                    	// Each reader is closed in its own try, so a failing close does not stop
                    	// the other close or the disconnects.
                    	try {
                    		if (inputStreamReader != null) {
                    			inputStreamReader.close();
                    		}
                    	} catch (Exception exc) {
                    	}
                    	try {
                    		if (inputStreamReader2 != null) {
                    			inputStreamReader2.close();
                    		}
                    	} catch (Exception exc) {
                    	}
                        urlConnection.disconnect();
                        if (urlConnection2 != null) {
                            urlConnection2.disconnect();
                        }
                    }
                } catch (MalformedURLException exc) {
                	Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", exc);
                } catch (IOException exc) {
                	Log.e("SupersonicSDK", "SupersonicCurrencyUpdate Error:", exc);
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer data) {
            super.onPostExecute(data);
            // Is -1 when the listener was unregistered while its request ran.
            int index = SupersonicCurrencyUpdate.this.currencyListeners.indexOf(currentCurrencyListener);
            // a claimed reward still reaches a listener that was unregistered while it was claimed
            if (index >= 0 || data > 0) {
            	currentCurrencyListener.onReceivedCurrency(data);
            }
            // With listeners [A, B], finishing A (index 0) runs B at once with no delay. Finishing
            // B (index 1) fails this test, so A is scheduled after the delay. An unregistered
            // listener (index -1) moves on to the head of the list at once.
            if (index + 1 < SupersonicCurrencyUpdate.this.currencyListeners.size()) {
                currentCurrencyListener = SupersonicCurrencyUpdate.this.currencyListeners.get(index + 1);
                currencyRunner.run();
            } else if (SupersonicCurrencyUpdate.this.currencyListeners.isEmpty()) {
                // all listeners were unregistered while the request was running
                currentCurrencyListener = null;
            } else {
                currentCurrencyListener = SupersonicCurrencyUpdate.this.currencyListeners.get(0);
        		// Successive rounds wait 30, 60, 120 and then 300 seconds; the delay stays at 300
        		// until requestCurrencyUpdate resets it.
        		currencyTimer = updateTimer(currencyTimer);
                currencyHandler.postDelayed(currencyRunner, currencyTimer * 1000);
            }
        }
    }
    
    /**
     * Maps 0→30, 30→60, 60→120 and every other value to 300.
     */
    private int updateTimer(int currentValue) {
    	int timer = currentValue;
		switch (timer) {
		case 0: timer = 30;
		break;
		case 30: timer = 60;
		break;
		case 60: timer = 120;
		break;
		default: timer = 300;
		}
		return timer;
    }
}
