package evrovia

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import dns.DnsResult
import http.HttpResult
import java.net.InetAddress
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import ping.PingResult
import server.DnsResponder
import traceroute.TracerouteResult

@RunWith(RobolectricTestRunner::class)
class NetworkDiagnoserTest {
    companion object {
        // 设备的 DNS 服务器：回环上的替身
        private val dnsServer = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 2))
        private val responder = DnsResponder(mapOf("www.diag.test" to "alias.diag.test", "alias.diag.test" to "127.0.0.1"))

        @BeforeClass @JvmStatic
        fun startDns() = responder.start(dnsServer)

        @AfterClass @JvmStatic
        fun stopDns() = responder.stop()
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private val cm = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Replaces the active network's capabilities with ones holding only the given transports;
     * called with none, the network has no transport at all.
     */
    private fun network(vararg transports: Int) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Before
    fun wifi() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        // The diagnoser has to take its DNS server from the active network's link properties,
        // which is how it reaches the responder.
        shadowOf(cm).setLinkProperties(cm.activeNetwork, LinkProperties().apply { setDnsServers(listOf(dnsServer)) })
    }

    private val events = mutableListOf<String>()
    private var finished: List<DiagnoseResult<*>>? = null

    private fun run(request: DiagnoseRequest, vararg types: DiagnoseType): List<DiagnoseResult<*>> {
        NetworkDiagnoser.runDiagnosis(context, request, arrayListOf(*types), object : DiagnoseListener {
            override fun onStart(type: DiagnoseType) { events.add("start $type") }
            override fun onSuccess(result: DiagnoseResult<*>) { events.add("success ${result.type}") }
            override fun onFail(result: DiagnoseResult<*>) { events.add("fail ${result.type}") }
            override fun onFinish(results: List<DiagnoseResult<*>>) { events.add("finish"); finished = results }
        })
        // run returns only what onFinish has stored by the time runDiagnosis returns.
        return finished ?: emptyList()
    }

    @Test
    fun dnsResolvesThroughTheDeviceServerAndFillsTheIp() {
        val request = DiagnoseRequest("www.diag.test")
        val dns = run(request, DiagnoseType.DNS).single().data as DnsResult
        assertEquals("127.0.0.1", dns.ips)
        assertEquals("alias.diag.test", dns.cnames)
        assertEquals("127.0.0.1", dns.ip)
        // A successful lookup also writes the address back into the request.
        assertEquals("127.0.0.1", request.ip)
        assertTrue(dns.response.contains("alias.diag.test"))

        // 表里没有的名字被拒绝，ip 保持原样
        val unknown = DiagnoseRequest("nope.diag.test", "127.0.0.9")
        assertTrue(!run(unknown, DiagnoseType.DNS).single().success)
        assertEquals("127.0.0.9", unknown.ip)
    }

    @Test
    fun pingAndTracerouteReachTheTarget() {
        // 小数点是逗号的语言下，ping 的间隔仍要写成 0.2
        val locale = Locale.getDefault()
        // The default is restored straight after the run, before any assertion can fail and leave
        // German formatting for later tests.
        Locale.setDefault(Locale.GERMANY)
        val results = run(DiagnoseRequest("localhost", "127.0.0.1"), DiagnoseType.PING, DiagnoseType.TRACEROUTE)
        Locale.setDefault(locale)
        val ping = results[0].data as PingResult
        assertTrue(ping.output, ping.output.contains("10 packets transmitted"))
        // Worked number: ten packets sent 0.2 s apart leave nine gaps, 9 × 200 = 1800 ms, so a
        // shorter run means the packets went out faster.
        assertTrue(ping.output, ping.elapsedTime >= 1800)
        assertEquals("127.0.0.1", ping.ip)
        val trace = results[1].data as TracerouteResult
        assertEquals(1, trace.nodes.size)
        assertEquals("127.0.0.1", trace.nodes[0].ip)
        assertTrue(trace.nodes[0].finalHop)
    }

    @Test
    fun httpHeadsTheDomainOverHttps() {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.enqueue(MockResponse().setResponseCode(404).setHeader("X-Test", "yes"))
        server.start()
        // This sets the process-wide default for HttpsURLConnection to a factory that trusts only
        // the test certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory()
        )
        val http = run(DiagnoseRequest("localhost:${server.port}"), DiagnoseType.HTTP).single().data as HttpResult
        assertEquals(404, http.responseCode)
        assertEquals("https://localhost:${server.port}", http.url)
        assertEquals(listOf("yes"), http.headers["X-Test"])
        assertEquals("HEAD", server.takeRequest().method)
        server.shutdown()
    }

    @Test
    fun pingAndTracerouteRefuseAnEmptyOrUnsafeIp() {
        // An empty ip, a bare option and an address followed by an option must all be refused by
        // both ping and traceroute.
        for (ip in listOf("", "-f", "127.0.0.1 -f")) {
            assertTrue(run(DiagnoseRequest("localhost", ip), DiagnoseType.PING, DiagnoseType.TRACEROUTE).none { it.success })
        }
    }

    @Test
    fun withoutNetworkEveryTypeFailsInOrderAndFinishComesOnce() {
        // With the transports cleared, each requested type gets start then fail, in request order,
        // and finish comes once with four results.
        network()
        run(DiagnoseRequest("www.diag.test", "127.0.0.1"), DiagnoseType.DNS, DiagnoseType.PING, DiagnoseType.TRACEROUTE, DiagnoseType.HTTP)
        assertEquals(
            listOf("DNS", "PING", "TRACEROUTE", "HTTP").flatMap { listOf("start $it", "fail $it") } + "finish",
            events
        )
        assertEquals(4, finished!!.size)
        events.clear()
        // With no types requested nothing is reported, not even finish.
        run(DiagnoseRequest("www.diag.test"))
        assertTrue(events.isEmpty())
    }
}
