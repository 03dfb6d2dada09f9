// Stand-in for the toolkit's Network library (SocketWrapper): its ServerSocketWrapper, which listens on a
// port and tells the device's IP addresses. Own code, written from this app's callers.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;

public class SocketWrapper {

    public static class ServerSocketWrapper {
        private ServerSocket socket;

        public void Initialize(BA ba, int port, String eventName) throws IOException {
            // ba and eventName are not used, so this socket raises no events, where the toolkit's
            // server socket raises <event>_NewConnection after Listen.
            socket = new ServerSocket(port);
        }

        /**
         * The IPv4 address of the first interface that is up and not loopback, or the loopback 127.0.0.1 when
         * there is none or the device has no connected network.
         */
        public String GetMyIP() throws IOException {
            String ip = address(false);
            return ip.isEmpty() ? "127.0.0.1" : ip;
        }

        /** The IPv4 address of the Wi-Fi interface (wlan...), or "" when it is not up. */
        public String GetMyWifiIP() throws IOException {
            return address(true);
        }

        private static String address(boolean wifiOnly) throws IOException {
            NetworkInfo active = ((ConnectivityManager) BA.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (active == null || !active.isConnected()) {
                return "";
            }
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback() || (wifiOnly && !ni.getName().startsWith("wlan"))) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
            return "";
        }

        public void Close() throws IOException {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
    }
}
