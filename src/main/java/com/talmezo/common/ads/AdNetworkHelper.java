/*
 * Decides which ad networks to use for the device's country. Creating the helper starts two
 * threads: a five-second watchdog and a solver. The solver looks up the country code online,
 * downloads a config of country-to-network entries and turns the matched names into AdNetwork
 * values. Whichever thread first finds mAdNetworkSolved false, under the class lock, publishes
 * mAdNetworkList and sends LOAD_FULLSCREEN to AdModule.mHandler. A timeout, an error or an empty
 * result falls back to DEFAULT_AD_NETWORKS.
 */
package com.talmezo.common.ads;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;
import com.talmezo.common.KaniAnalytics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AdNetworkHelper {
    /**
     * Stays -1 until the first helper is constructed and is overwritten by each later one.
     */
    public static long creationTimeOfAdNetworkHelper = -1;
    public static String URL_FOR_ADNETWORKS = null;
    public static String URL_FOR_ADNETWORKS_2_ORNULL = null;
    /**
     * Reset to false at the start of each solve and set to true only when a country code line was
     * actually parsed.
     */
    public static boolean mCountryCodeReceived = false;

    /**
     * Volatile because the solver thread and the 5 s watchdog both read it. Whichever sees it
     * false first publishes mAdNetworkList and sends LOAD_FULLSCREEN.
     */
    public static volatile boolean mAdNetworkSolved = false;


    public enum AdNetwork {
        APPLOVIN, REVMOB, MOBILECORE, APPFLOOD, HITFOX, HEYZAP, CHARTBOOST, STARTAPP, ADMOB, DEFINITI_MEDIA, TAPJOY, ADCOLONY, TAPIT, OGURY
    }



    /**
     * Each code's position must match its constant's position in AdNetwork, because
     * handleAdNetworksStr uses the index into AdNetwork.values(); for example "dmedia" at index 9
     * maps to DEFINITI_MEDIA. Reordering either list changes the mapping.
     */
    private final String[] mNetworkCodes = {
            "applovin",
            "revmob",
            "mobilecore",
            "appflood",
            "hitfox",
            "heyzap",
            "chartboost",
            "startapp",
            "admob",
            "dmedia",
            "tapjoy",
            "adcolony",
            "tapit",
            "ogury"};
    /**
     * Used by the watchdog timeout, by both exception paths and whenever the config gives no
     * usable network.
     */
    public final AdNetwork[] DEFAULT_AD_NETWORKS = new AdNetwork[] { AdNetwork.APPLOVIN, AdNetwork.ADMOB, AdNetwork.ADCOLONY };

    /**
     * Stays "xx" until the solver assigns the looked-up code, so a timeout before that point
     * reports "xx" in its analytics event.
     */
    public String mCountryCode = "xx";
    public List<AdNetwork> mAdNetworkList = new ArrayList<AdNetwork>();

    public AdModule mAds;

    public AdNetworkHelper(AdModule ads) {
        creationTimeOfAdNetworkHelper = System.currentTimeMillis();

        mAds = ads;
        // A missing URL only triggers a complaint; solving still goes ahead, the URL constructor
        // in solveAdNetworks throws, and the defaults are used.
        if (URL_FOR_ADNETWORKS == null) {
            Common.gCommonInstance.complain("No URL_FOR_ADNETWORKS set in AdNetworkHelper!");
        }

        solveAndHandleAdNetwork();
    }

    public void solveAndHandleAdNetwork() {
        System.out.println("Solve ad network !!!");

        // The watchdog starts before the solver thread, so its five seconds cover the whole solve,
        // including both network reads.
        launchWatchDogForNetworkSolver();

        // All network I/O runs on this separate thread, so the constructor returns right away.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    mCountryCodeReceived = false;

                    String countryCode = solveCountryCode();

                    mCountryCode = countryCode;

                    System.out.println("Country code: " + countryCode);

                    mAdNetworkList = solveAdNetworks(countryCode);

                    // Message 9 goes out once, from the solver or the watchdog, whichever comes first.
                    synchronized (AdNetworkHelper.class) {
                        if (!mAdNetworkSolved) {
                            System.out.println("Country code and ad network solved: " + countryCode + ", " + mAdNetworkList.size());

                            // The flag is set inside the lock before the message is sent, so the
                            // watchdog sees it and does not send a second LOAD_FULLSCREEN.
                            mAdNetworkSolved = true;

                            // 9: ad network solver finished
                            AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
                        }
                    }
                } catch (Exception e) {
                    synchronized (AdNetworkHelper.class) {
                        if (!mAdNetworkSolved) {
                            System.out.println("Exception at solveAndHandleAdNetwork : " + e.toString());

                            // Any exception falls back to the defaults, so AdModule still receives
                            // LOAD_FULLSCREEN.
                            mAdNetworkList = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));
                            mAdNetworkSolved = true;

                            AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
                        }
                    }
                }
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    private void launchWatchDogForNetworkSolver() {
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // Gives the solver five seconds; after that the defaults are published.
                    Thread.sleep(5000);

                    synchronized (AdNetworkHelper.class) {
                        if (!mAdNetworkSolved) {
                            mAdNetworkSolved = true;

                            mAdNetworkList = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));

                            // Records the timeout together with whatever country code is known at
                            // this moment.
                            KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "TIMED_OUT", mCountryCode, 1);

                            AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
                        }
                    }
                } catch (Exception e) {
                    if (!mAdNetworkSolved) {
                        System.out.println("Exception at launchWatchDogForNetworkSolver : " + e.toString());

                        mAdNetworkList = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));

                        AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
                    }
                }
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Returns the two-letter code from the geoplugin JSON, or "" when no matching line is found or
     * the request fails; an empty code matches no country entry, so solveAdNetworks falls back to
     * the OTHER entry.
     */
    private String solveCountryCode() {
        String solveCountryURL = "http://www.geoplugin.net/json.gp";
        String parsedCountryCode = "";
        BufferedReader in = null;

        try {
            URL url = new URL(solveCountryURL);
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            InputStream inStream = conn.getInputStream();
            in =
                    new BufferedReader(
                            new InputStreamReader(inStream));

            String result;

            while ((result = in.readLine()) != null) {
                if (result.contains("geoplugin_countryCode")) {
                    String[] country = result.split(":");
                    // For a line like "geoplugin_countryCode":"FI", the second colon part is "FI",
                    // and stripping the quotes and then the comma leaves FI.
                    parsedCountryCode = country[1].replaceAll("\"", "");
                    parsedCountryCode = parsedCountryCode.replaceAll(",", "");

                    mCountryCodeReceived = true;

                    break;
                }
            }

            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            System.out.println("Error solving country code: " + e.toString());
            // The reader is closed here too when reading it threw.
            try {
                if (in != null) in.close();
            } catch (Exception e2) {}
        }
        return parsedCountryCode;
    }

    private List<AdNetwork> solveAdNetworks(String countryCode) {
        List<AdNetwork> networks = new ArrayList<AdNetwork>();
        BufferedReader in = null;

        try {
            String urlToUse = URL_FOR_ADNETWORKS;
            // When a second URL is configured, each solve picks one of the two URLs with a coin
            // flip.
            if (URL_FOR_ADNETWORKS_2_ORNULL != null) {
                Random r = new Random();
                if (r.nextBoolean()) {
                    urlToUse = URL_FOR_ADNETWORKS_2_ORNULL;
                }
            }

            URL url = new URL(urlToUse);
            URLConnection conn = url.openConnection();

            // Caches are disabled so that each solve reads the current config rather than a stored
            // copy.
            conn.setUseCaches(false);
            conn.setDoInput(true);
            InputStream inStream = conn.getInputStream();
            in =
                    new BufferedReader(
                            new InputStreamReader(inStream));

            String result;
            String othersString = "";

            while ((result = in.readLine()) != null) {
                // Once a line has produced networks, reading stops at the next line; the break
                // below only leaves the loop over entries.
                if (networks.size() != 0) {
                    break;
                }
                if (result.length() > 0) {
                    // A line holds entries separated by ';', each in the form cc=net1,net2. For
                    // country US, the line us=applovin,admob;OTHER=adcolony gives [APPLOVIN,
                    // ADMOB], while for DE it gives [ADCOLONY] through the OTHER fallback.
                    String[] availableCodes = result.split("\\;");

                    for (int i = 0; i < availableCodes.length; ++i) {
                        if (availableCodes[i].contains("=")) {
                            // An entry with nothing after '=' splits into a single element, so
                            // data[1] throws; the catch then leaves networks empty and the
                            // defaults are used.
                            String[] data = availableCodes[i].split("=");
                            String ccCode = data[0].trim();

                            if (ccCode.equalsIgnoreCase(countryCode)) {
                                handleAdNetworksStr(data[1], networks);

                                break;
                            } else if(ccCode.equalsIgnoreCase("OTHER") || ccCode.equalsIgnoreCase("OTHERS")) {
                                othersString = data[1];
                            }
                        }
                    }
                }
            }

            if (networks.size() == 0) {
                // didn't find a match, try others
                System.out.println("Match not found, using OTHER");
                // If no OTHER entry was seen, othersString is "" and adds nothing, so the defaults
                // below apply.
                handleAdNetworksStr(othersString, networks);
            }

            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            System.out.println("Exception connecting to server: " + e.toString());
            // The reader is closed here too when reading it threw.
            try {
                if (in != null) in.close();
            } catch (Exception e2) {}
        }

        // No networks found, use the default ads
        if (networks.size() == 0) {
            System.out.println("Using default networks!");
            // A new mutable list is made, so callers can change the result without touching
            // DEFAULT_AD_NETWORKS.
            networks = new ArrayList<AdNetwork>(Arrays.asList(DEFAULT_AD_NETWORKS));
        }

        return networks;
    }

    private void handleAdNetworksStr(String adnetworksStr, List<AdNetwork> networks) {
        System.out.println("Match found, network code = " + adnetworksStr);
        // Names are split on ',' and trimmed, then compared case-insensitively with mNetworkCodes.
        String[] adnetworksSplit = adnetworksStr.split(",");

        for (int j = 0; j < adnetworksSplit.length; ++j) {
            String adStr = adnetworksSplit[j].trim();

            for (int c = 0; c < mNetworkCodes.length; ++c) {
                if (mNetworkCodes[c].equalsIgnoreCase(adStr)) {
                    // Unknown names are skipped silently, and a name listed twice adds its network
                    // twice.
                    networks.add(AdNetwork.values()[c]);
                }
            }
        }
    }
}
