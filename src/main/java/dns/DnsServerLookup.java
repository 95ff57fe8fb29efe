/*
 * Supplies MiniDNS with the DNS servers of the device's currently active network, read from that
 * network's LinkProperties.
 */
package dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Build;

import org.minidns.dnsserverlookup.AbstractDnsServerLookupMechanism;

import java.util.List;

/**
 * MiniDNS server lookup over the DNS servers of the device's active network.
 */
public final class DnsServerLookup extends AbstractDnsServerLookupMechanism {
    private final Context context;

    public DnsServerLookup(Context context) {
        // Registers under this class's simple name with priority 1.
        super(DnsServerLookup.class.getSimpleName(), 1);
        // Keeps the application context, so an activity context passed in is not retained.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isAvailable() {
        // getActiveNetwork exists only from API 23, hence the version gate.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public List<String> getDnsServerAddresses() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
        // Returns null when there is no connectivity service, no active network, or no link
        // properties.
        return properties == null ? null : toListOfStrings(properties.getDnsServers());
    }
}
