/*
 * Static helpers for device network facts: a two-letter country code, whether the active network
 * runs over Wi-Fi or cellular, and a local IP address by family. getCountryCode prefers the SIM
 * country, which getSimCountryIso reads from TelephonyManager and keeps in a static cache. It
 * falls back to the default locale's country and then to "ZZ". The three address methods walk
 * every interface and address, keep the last non-loopback match and return null when none is
 * found.
 */
package com.cyvirio.android.acetm.common.internal;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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

  /**
   * Stays null until TelephonyManager returns a value, so a null result triggers another lookup on
   * the next call.
   */
  public static String sCachedSimCountry;

  public static String getCountryCode(Context context) {
    String countryCode = getSimCountryIso(context);
    if (TextUtils.isEmpty(countryCode)) {
      countryCode = Locale.getDefault().getCountry();
      if (TextUtils.isEmpty(countryCode)) {
        // Used when neither the SIM nor the locale supplies a country.
        return "ZZ";
      }
      // Trimmed to at most two characters; a numeric region such as "419" becomes "41".
      if (countryCode.length() > 2) {
        countryCode = countryCode.substring(0, 2);
      }
      return countryCode;
    } else {
      if (countryCode.length() > 2) {
        countryCode = countryCode.substring(0, 2);
      }
      return countryCode;
    }
  }

  @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
  public static boolean isNetworkConnected(final Context context) {
    // Needs ACCESS_NETWORK_STATE; a missing system service counts as not connected.
    ConnectivityManager connectivityManager = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager == null) {
      return false;
    }

    NetworkCapabilities capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

    // Null capabilities, as with no active network, are treated as disconnected.
    if (capabilities != null) {
      // Only Wi-Fi and cellular count, so an Ethernet-only connection reports false.
      return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
    return false;
  }

  /**
   * 마지막으로 발견된 루프백이 아닌 주소를 반환한다.
   */
  @Nullable
  public static String getLocalIpAddress() throws SocketException {
    String address = null;
    // Each later non-loopback address overwrites the earlier one, so the result follows
    // enumeration order; IPv4 and IPv6 are both candidates here.
    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
      NetworkInterface interfaceAddress = en.nextElement();
      for (Enumeration<InetAddress> enumIpAddr = interfaceAddress.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
        InetAddress inetAddress = enumIpAddr.nextElement();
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
    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
      NetworkInterface interfaceAddress = en.nextElement();
      for (Enumeration<InetAddress> enumIpAddr = interfaceAddress.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
        InetAddress inetAddress = enumIpAddr.nextElement();
        // Same scan as getLocalIpAddress, restricted to IPv4.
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
    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
      NetworkInterface interfaceAddress = en.nextElement();
      for (Enumeration<InetAddress> enumIpAddr = interfaceAddress.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
        InetAddress inetAddress = enumIpAddr.nextElement();
        // Same scan, restricted to IPv6; link-local results can carry a scope suffix such as
        // "%wlan0".
        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {
          address = inetAddress.getHostAddress();
        }
      }
    }
    return address;
  }


  @Nullable
  public static String getSimCountryIso(Context context) throws NullPointerException {
    // Once a non-null value is cached it is returned for the rest of the process, so SIM changes
    // after that are not seen.
    if (sCachedSimCountry == null) {
      TelephonyManager telephonyManager = (TelephonyManager)
              context.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
        sCachedSimCountry = telephonyManager.getSimCountryIso();
      }
    }
    return sCachedSimCountry;
  }
}
