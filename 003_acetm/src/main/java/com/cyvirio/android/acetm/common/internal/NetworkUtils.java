/*
 * Static device network helpers. One picks a two-letter country code from the SIM, then from the
 * default locale. One checks connectivity, counting only Wi-Fi and cellular. Three scan all
 * network interfaces and return one non-loopback address: of any family, IPv4 only, or IPv6 only.
 * The SIM lookup is cached in a static field, so the telephony service is queried only until it
 * returns a non-null value.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public final class NetworkUtils {
    private NetworkUtils() {}

    public static String getCountry2(Context context) {
        String country;

        // The SIM value wins when non-empty and is cut to two characters. It is returned as the
        // telephony service gives it, so casing can differ from the locale path, for example "kr"
        // from the SIM versus "KR" from Locale.
        country = readSimCountryIso(context);
        if (!TextUtils.isEmpty(country)) {
            if (country.length() > 2) {
                country = country.substring(0, 2);
            }
            return country;
        }

        // Falls back to the default locale. A longer region code such as "419" becomes "41", and
        // an empty one yields "ZZ".
        country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country)) {
            return "ZZ";
        }

        if (country.length() > 2) {
            country = country.substring(0, 2);
        }
        return country;
    }

    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // From API 23 the active network's capabilities decide. Null capabilities, or a transport
        // other than Wi-Fi or cellular such as Ethernet, count as not connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            return (networkCapabilities != null) && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));

        // deprecated method
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if ((networkInfo != null)) {
                return (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) || (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
            }
        }

        return false;
    }

    @Nullable
    public static String getLocalIpAddress() throws SocketException {
        String address = null;

        Enumeration<NetworkInterface> networkInterfaceEnumeration;
        networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();

        // Every interface and address is visited, and each non-loopback hit overwrites the
        // previous one. The result is therefore the last match in enumeration order, or null when
        // there is none.
        while (networkInterfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();

            Enumeration<InetAddress> inetAddressEnumeration;
            inetAddressEnumeration = networkInterface.getInetAddresses();

            while (inetAddressEnumeration.hasMoreElements()) {
                InetAddress inetAddress = inetAddressEnumeration.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                    address = inetAddress.getHostAddress();
                }
            }
        }

        return address;
    }

    @Nullable
    public static String getLocalIpv4Address() throws SocketException {
        String address = null;

        Enumeration<NetworkInterface> networkInterfaceEnumeration;
        networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();

        while (networkInterfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();

            Enumeration<InetAddress> inetAddressEnumeration;
            inetAddressEnumeration = networkInterface.getInetAddresses();

            while (inetAddressEnumeration.hasMoreElements()) {
                InetAddress inetAddress = inetAddressEnumeration.nextElement();
                // Same scan as getLocalIpAddress, keeping only IPv4 addresses.
                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                    address = inetAddress.getHostAddress();
                }
            }
        }

        return address;
    }

    @Nullable
    public static String getLocalIpv6Address() throws SocketException {
        String address = null;

        Enumeration<NetworkInterface> networkInterfaceEnumeration;
        networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();

        while (networkInterfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();

            Enumeration<InetAddress> inetAddressEnumeration;
            inetAddressEnumeration = networkInterface.getInetAddresses();

            while (inetAddressEnumeration.hasMoreElements()) {
                InetAddress inetAddress = inetAddressEnumeration.nextElement();
                // Link-local addresses are not excluded, so the result may be an fe80 address,
                // whose text can carry a %interface scope suffix.
                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {
                    address = inetAddress.getHostAddress();
                }
            }
        }

        return address;
    }


    /**
     * Cache for readSimCountryIso, written only with a non-null telephony result. An empty string
     * is cached too, so getCountry2 then keeps using the locale without querying the SIM again.
     */
    private static String countryIso;

    @Nullable
    private static String readSimCountryIso(Context context) throws NullPointerException {
        if (countryIso == null) {
            TelephonyManager telephonyManager;
            // A null context throws NullPointerException here. A missing telephony service leaves
            // the cache null, so the next call tries again.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                countryIso = telephonyManager.getSimCountryIso();
            }
        }

        return countryIso;
    }
}
