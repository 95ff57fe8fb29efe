/*
 * Runs a caller-chosen sequence of network checks (DNS lookup, ping, hop-by-hop trace and an HTTPS
 * HEAD request) against one DiagnoseRequest and reports each step through a DiagnoseListener.
 * runDiagnosis first configures MiniDNS server lookup once per process, then records in the
 * request whether an active network exists; every step fails at once without one. Steps run in
 * list order and the call blocks until all are done. The steps share the request: a successful DNS
 * step writes request.ip, which ping and trace read. Ping and trace start the system ping binary,
 * so the ip is first checked by isCommandArgument.
 */
package evrovia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import command.CommandStatus;
import dns.DnsResult;
import dns.DnsServerLookup;
import http.HttpResult;
import ping.PingResult;
import traceroute.HopResult;
import traceroute.TraceNode;
import traceroute.TracerouteCommand;
import traceroute.TracerouteResult;

import org.minidns.DnsClient;
import org.minidns.MiniDnsException;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.dnsname.DnsName;
import org.minidns.dnsqueryresult.DnsQueryResult;
import org.minidns.dnsserverlookup.AndroidUsingExec;
import org.minidns.dnsserverlookup.AndroidUsingReflection;
import org.minidns.dnsserverlookup.UnixUsingEtcResolvConf;
import org.minidns.hla.ResolverApi;
import org.minidns.iterative.ReliableDnsClient;
import org.minidns.record.CNAME;
import org.minidns.record.Data;
import org.minidns.record.Record;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 网络诊断
 */
public class NetworkDiagnoser {

    /**
     * Set once, from the first runDiagnosis call's context, and never replaced; it also serves as
     * the flag that the MiniDNS lookup setup has already run.
     */
    public static Context appContext;

    private static boolean isCommandArgument(String value) {
        if (TextUtils.isEmpty(value) || value.charAt(0) == '-') {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A type listed twice runs twice, and a second DNS step overwrites request.ip again; with an
     * empty list no listener callback is made at all, onFinish included.
     */
    public static void runDiagnosis(Context context, DiagnoseRequest request, ArrayList<DiagnoseType> types, DiagnoseListener listener) {
        // The class lock keeps the one-time MiniDNS setup from running more than once when runs
        // start on several threads together.
        synchronized (NetworkDiagnoser.class) {
            if (appContext == null) {
                appContext = context;
                // MiniDNS keeps its server lookup mechanisms in static state, so removing these
                // three and adding DnsServerLookup changes how every MiniDNS client in the process
                // finds its DNS servers.
                DnsClient.removeDNSServerLookupMechanism(AndroidUsingExec.INSTANCE);
                DnsClient.removeDNSServerLookupMechanism(AndroidUsingReflection.INSTANCE);
                DnsClient.removeDNSServerLookupMechanism(UnixUsingEtcResolvConf.INSTANCE);
                DnsClient.addDnsServerLookupMechanism(new DnsServerLookup(context));
            }
        }

        // Availability is recomputed on every call and stored in the request, where each step
        // below checks it first.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // From API 23 (M) the active network counts only if it has one of the four listed
                // transports; on older versions the connected state of the deprecated NetworkInfo
                // decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = cm.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                        if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))) {
                            // 网络正常
                            request.networkAvailable = true;
                        } else {
                            // 网络异常
                            request.networkAvailable = false;
                        }
                    } else {
                        // 网络断开
                        request.networkAvailable = false;
                    }
                } else {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    request.networkAvailable = networkInfo != null && networkInfo.isConnected();
                }
            } else {
                // 网络异常
                request.networkAvailable = false;
            }
        } catch (Exception e) {
            // Any failure while querying the connectivity service, such as a missing permission,
            // is treated as no network.
            request.networkAvailable = false;
        }

        // Filled in step order; onFinish receives this same list.
        List<DiagnoseResult> results = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            DiagnoseType type = types.get(i);
            // onStart precedes each step, so the listener sees it before that step's onSuccess or
            // onFail.
            listener.onStart(type);

            DiagnoseResult result = null;
            switch (type) {
                // A successful DNS step overwrites request.ip, which PING and TRACEROUTE read
                // later. DNS must therefore come before them unless the request was built with an
                // ip. A failed DNS step, or one without an A record, leaves request.ip unchanged.
                case DNS: {
                    if (!request.networkAvailable) {
                        new Exception("Network is not available");
                        result = new DiagnoseResult<DnsResult>(DiagnoseType.DNS);
                    } else {
                        DnsResult data = new DnsResult();
                        try {
                            long beginTime = System.currentTimeMillis();
                            // The resolver and its client are a shared singleton, so both settings
                            // below persist for later queries in the process, not just this one.
                            // If the client is not a ReliableDnsClient, the cast throws and the
                            // step fails through the catch below.
                            ResolverApi resolver = ResolverApi.INSTANCE;
                            ((ReliableDnsClient) resolver.getClient()).setUseHardcodedDnsServers(false);
                            // 迭代回退会用库里写死的根服务器，同样关掉
                            ((ReliableDnsClient) resolver.getClient()).setMode(ReliableDnsClient.Mode.recursiveOnly);
                            // Only A records are asked for, so a name with only AAAA records
                            // yields no ip; a null domain makes this line throw and the step fail.
                            Question question = new Question(DnsName.from(request.domain.toString()), Record.TYPE.A);
                            DnsQueryResult queryResult = resolver.getClient().query(question);
                            // 没有查询结果时按解析失败处理
                            if (queryResult == null) {
                                DnsMessage.Builder messageBuilder = DnsMessage.builder();
                                messageBuilder.addQuestion(question);
                                DnsMessage nullQuery = messageBuilder.build();
                                throw new MiniDnsException.NullResultException(nullQuery);
                            }
                            DnsMessage response = queryResult.response;

                            List<Record<? extends Data>> answers = response.answerSection;
                            List<String> ipList = new ArrayList<>();
                            List<String> cnameList = new ArrayList<>();
                            // Only answers typed A or CNAME are collected; all other record types
                            // are skipped. With no A answer, data.ip is never assigned here, and
                            // request.ip keeps its value.
                            for (Record<? extends Data> answer : answers) {
                                // An A record's payload prints as its dotted IPv4 address; for a
                                // CNAME the target is kept in its ACE (ASCII) form.
                                Data record = answer.payloadData;
                                if (answer.type == Record.TYPE.A)
                                    ipList.add(record.toString());
                                else if (answer.type == Record.TYPE.CNAME) {
                                    CNAME cName = (CNAME) record;
                                    cnameList.add(cName.target.ace);
                                }
                            }

                            StringBuilder ips = new StringBuilder();
                            {
                                for (int ix = 0, size = ipList.size(); ix < size; ix++) {
                                    ips.append(ipList.get(ix));
                                    if (ix != size - 1)
                                        ips.append(",");
                                }
                            }
                            data.ips = ips.toString();

                            StringBuilder cNames;
                            {
                                // CNAME targets are joined the same way, e.g.
                                // "a.example.net,b.example.net".
                                StringBuilder sb = new StringBuilder();
                                for (int ik = 0, size = cnameList.size(); ik < size; ik++) {
                                    sb.append(cnameList.get(ik));
                                    if (ik != size - 1)
                                        sb.append(",");
                                }
                                cNames = sb;
                            }
                            data.cnames = cNames.toString();
                            // The full response message text is kept alongside the extracted
                            // fields.
                            data.response = response.toString();

                            // endTime is taken before the hosts file is read, so elapsedTime
                            // covers only the query and the answer formatting.
                            long endTime = System.currentTimeMillis();
                            {
                                List<String> hostRecords = new ArrayList<>();
                                try {
                                    // Reads /system/etc/hosts line by line into a local list; a
                                    // missing or unreadable file is only printed and never fails
                                    // the DNS step.
                                    BufferedReader hostReader = new BufferedReader(new FileReader("/system/etc/hosts"));
                                    String hostLine;
                                    while ((hostLine = hostReader.readLine()) != null) {
                                        hostRecords.add(hostLine);
                                    }
                                    hostReader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                data.elapsedTime = (endTime - beginTime);
                                if (!ipList.isEmpty()) {
                                    data.ip = ipList.get(ipList.size() - 1);
                                }

                                result = new DiagnoseResult<DnsResult>(type, data);
                            }
                        } catch (Exception e) {
                            // Any exception in the query or in reading the answers, including the
                            // null-result exception thrown above, gives a failed DNS result with
                            // null data.
                            result = new DiagnoseResult<DnsResult>(type);
                        }
                        if (result.success && data.ip != null)
                            request.ip = data.ip;
                    }
                    break;
                }

                case PING: {
                    if (!request.networkAvailable) {
                        new Exception("Network is not available");
                        result = new DiagnoseResult<PingResult>(DiagnoseType.PING);
                    } else if (TextUtils.isEmpty(request.ip)) {
                        new Exception("request ip is null");
                        result = new DiagnoseResult<PingResult>(DiagnoseType.PING);
                    } else if (!isCommandArgument(request.ip)) {
                        new Exception("request ip is invalid");
                        result = new DiagnoseResult<PingResult>(DiagnoseType.PING);
                    } else {
                        long beginTime = System.currentTimeMillis();

                        double interval = 0.2;
                        int packetSize = 56;
                        int count = 10;

                        // An ip containing ':' is taken as IPv6 and sent to ping6 instead of ping.
                        String pingCmd = request.ip != null && request.ip.contains(":") ? "ping6" : "ping";
                        String command = String.format(Locale.US, "%s -n -i %f -s %d -c %d %s", pingCmd, interval,
                                packetSize, count, request.ip);

                        StringBuilder result_sb = new StringBuilder();
                        Process process = null;
                        BufferedReader successReader = null;
                        BufferedReader errorReader;
                        try {
                            // exec(String) splits the command on whitespace and uses no shell,
                            // which is why the ip was checked for whitespace and a leading '-'.
                            process = Runtime.getRuntime().exec(command);
                            if (process == null) {
                                new Exception("ping process is null");
                                result = new DiagnoseResult<PingResult>(DiagnoseType.PING);
                            } else {
                                successReader = new BufferedReader(new InputStreamReader(
                                        process.getInputStream()));
                                String line;
                                // 读取
                                while ((line = successReader.readLine()) != null) {
                                    result_sb.append(line).append("\n");
                                }

                                // 错误信息
                                errorReader = new BufferedReader(new InputStreamReader(
                                        process.getErrorStream()));
                                while ((line = errorReader.readLine()) != null) {
                                    result_sb.append(line);
                                }

                                successReader.close();
                                errorReader.close();

                                // The exit status is not examined, so a ping whose packets all get
                                // lost still yields a successful result holding its output.
                                process.waitFor();
                            }
                        } catch (IOException e) {
                            // I/O failures, such as a missing ping binary, give a failed result;
                            // on interruption the interrupt flag is restored so callers and the
                            // traceroute loop can still see it.
                            result = new DiagnoseResult<PingResult>(DiagnoseType.PING);
                        } catch (InterruptedException e) {
                            result = new DiagnoseResult<PingResult>(DiagnoseType.PING);
                            Thread.currentThread().interrupt();
                        } catch (Exception e) {
                            result = new DiagnoseResult<PingResult>(DiagnoseType.PING);
                        } finally {

                            // Cleanup runs on every path; closing the reader a second time is
                            // harmless, and destroy ends the process if reading stopped early.
                            try {
                                if (successReader != null) {
                                    successReader.close();
                                }

                                if (process != null) {
                                    process.destroy();
                                }
                            } catch (Exception e) {
                            }
                        }

                        // 进程创建失败时已得到失败结果
                        if (result == null) {
                            // Any exception caught above has already set a failed result.
                            PingResult data = new PingResult(result_sb.toString(), request.domain, request.ip);
                            // elapsedTime spans the whole process run, including reading its
                            // output, not a single round trip.
                            data.elapsedTime = (System.currentTimeMillis() - beginTime);
                            result = new DiagnoseResult<PingResult>(type, data);
                        }
                    }
                    break;
                }

                case TRACEROUTE: {
                    if (!request.networkAvailable) {
                        new Exception("Network is not available");
                        result = new DiagnoseResult<TracerouteResult>(DiagnoseType.TRACEROUTE);
                    } else {
                        if (TextUtils.isEmpty(request.ip)) {
                            new Exception("request ip is null");
                            result = new DiagnoseResult<TracerouteResult>(DiagnoseType.TRACEROUTE);
                        } else if (!isCommandArgument(request.ip)) {
                            new Exception("request ip is invalid");
                            result = new DiagnoseResult<TracerouteResult>(DiagnoseType.TRACEROUTE);
                        } else {
                            long beginTime = System.currentTimeMillis();

                            List<TraceNode> traceNodes = new ArrayList<>();
                            int continuanceTimeoutCount = 0;
                            // Start time in whole seconds since the epoch, stored in the result;
                            // beginTime in milliseconds gives the duration.
                            long curTimestamp = System.currentTimeMillis() / 1000;
                            // Probes one hop per TTL from 1 to 32, each with a single ping and a 1
                            // s wait. It stops early on the final hop, after 10 consecutive "*"
                            // hops, or once the thread is interrupted.
                            for (int ttl = 1; ttl <= 32 && !Thread.currentThread().isInterrupted(); ttl++) {
                                TraceNode traceNode = null;
                                // One TracerouteCommand per TTL; its count sets how many probes
                                // the inner loop sends for that hop, and running is cleared when a
                                // probe throws.
                                TracerouteCommand probe = new TracerouteCommand(request.ip, ttl);
                                probe.running = true;

                                probe.command = String.format(Locale.US, "%s -c 1 -W 1 -t %d %s",
                                        request.ip.contains(":") ? "ping6" : "ping", ttl, request.ip);

                                List<HopResult> list = new ArrayList<>();

                                int loop = 0;
                                while (probe.running && loop < probe.count) {
                                    try {
                                        // Delay is measured in milliseconds around execute with
                                        // the monotonic elapsedRealtime clock, so wall-clock
                                        // changes cannot skew it.
                                        long probeStart = SystemClock.elapsedRealtime();
                                        String line = probe.execute(probe.command);
                                        int delay = (int) (SystemClock.elapsedRealtime() - probeStart);
                                        String.format("[traceroute delay]:%d [COMMAND_ELAPSED_TIME]:%f [tmpElapsed]%f", delay,
                                                0.0F, 0.0F);
                                        HopResult hop = probe.parse(line);
                                        // The measured delay replaces the hop's own value only for
                                        // hops parsed as successful without error; other hops keep
                                        // what parse set.
                                        if (!hop.error && hop.status == CommandStatus.CMD_STATUS_SUCCESSFUL) {
                                            hop.delay = delay;
                                        }

                                        // Every parsed hop is kept, whether it failed or not; a
                                        // thrown exception instead ends probing for this TTL.
                                        list.add(hop);
                                    } catch (IOException e) {
                                        String.format("traceroute[%d]: %s occur error: %s", loop, probe.command, e.getMessage());
                                        probe.running = false;
                                    } catch (InterruptedException e) {
                                        String.format("traceroute[%d]: %s occur error: %s", loop, probe.command, e.getMessage());
                                        probe.running = false;
                                        Thread.currentThread().interrupt();
                                    } finally {
                                        // The attempt count advances even when an attempt throws.
                                        loop++;
                                    }
                                }

                                TraceNode node = new TraceNode(request.ip, ttl, list);
                                // A TTL whose probe stopped running is dropped entirely; it is
                                // neither stored nor counted toward the timeout run below.
                                traceNode = probe.running ? node : null;

                                if (null == traceNode) {
                                    continue;
                                }

                                // 暂存解析出来的节点数据
                                traceNodes.add(traceNode);
                                if (traceNode.finalHop) {
                                    break;
                                }

                                // A node whose ip is "*" counts as a timeout and any answering
                                // node resets the count, e.g. hops 4 through 13 all "*" reach 10
                                // at TTL 13 and end the trace.
                                if (TextUtils.equals("*", traceNode.ip)) {
                                    continuanceTimeoutCount++;
                                } else {
                                    continuanceTimeoutCount = 0;
                                }

                                if (continuanceTimeoutCount == 10) {
                                    break;
                                }
                            }

                            // Whenever the ip passed the checks, the trace is reported as
                            // successful with whatever nodes were collected, even none.
                            TracerouteResult data = new TracerouteResult(request.ip, curTimestamp, CommandStatus.CMD_STATUS_SUCCESSFUL,
                                    request.domain, System.currentTimeMillis() - beginTime);
                            data.nodes.addAll(traceNodes);
                            result = new DiagnoseResult<TracerouteResult>(type, data);
                        }
                    }
                    break;
                }

                case HTTP:
                    if (!request.networkAvailable) {
                        new Exception("Network is not available");
                        result = new DiagnoseResult<HttpResult>(DiagnoseType.HTTP);
                    } else {
                        if (TextUtils.isEmpty(request.domain)) {
                            new Exception("request host is null");
                            result = new DiagnoseResult<HttpResult>(DiagnoseType.HTTP);
                        } else {
                            HttpResult data = new HttpResult();
                            data.host = request.domain;

                            String url = "https://" + data.host;
                            data.completed = false;

                            HttpURLConnection urlConn = null;
                            try {
                                URL u = new URL(url);
                                data.url = u.toString();
                                urlConn = (HttpURLConnection) u.openConnection();
                                // HEAD fetches only the status line and headers; connect and read
                                // may each take up to 15 s before timing out.
                                urlConn.setConnectTimeout(15 * 1000);
                                urlConn.setReadTimeout(15 * 1000);
                                urlConn.setRequestMethod("HEAD");

                                // Timing starts once the connection object is set up and covers
                                // connect, the TLS handshake and the wait for the status code.
                                long beginTime = System.currentTimeMillis();
                                {
                                    urlConn.connect();
                                    // Any status code, 4xx and 5xx included, counts as success;
                                    // only an exception such as a timeout, a lookup failure or a
                                    // TLS error fails the step. Redirects are followed by default,
                                    // so the code and headers come from the final response.
                                    int code = urlConn.getResponseCode();
                                    long time = System.currentTimeMillis() - beginTime;
                                    data.responseCode = code;
                                    data.elapsedTime = time;
                                    data.headers = urlConn.getHeaderFields();

                                    result = new DiagnoseResult<HttpResult>(type, data);
                                }
                            } catch (Exception e) {
                                result = new DiagnoseResult<HttpResult>(type);
                            } finally {
                                if (urlConn != null) {
                                    // disconnect runs on success and failure alike, releasing the
                                    // connection.
                                    urlConn.disconnect();
                                }
                            }
                        }
                    }
                    break;
            }

            // Each step reports to exactly one of onSuccess or onFail, chosen by the result's
            // success flag, and is added to results before the next step starts.
            if (result.success) {
                listener.onSuccess(result);
            } else {
                listener.onFail(result);
            }
            results.add(result);

            // onFinish fires only after the last listed type, with one result per listed type, in
            // list order.
            if (i == types.size() - 1) {
                listener.onFinish(results);
            }
        }
    }
}
