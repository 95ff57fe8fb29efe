// Stand-in DNS server for the network diagnoser: on a loopback address, UDP port 53, it answers A and
// CNAME records from the table it is given (name -> IPv4 address, or name -> canonical name) and
// refuses every other name. Start it with DnsResponder(table).start(address); MiniDNS reads and
// writes the messages.
package server

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread
import org.minidns.dnsmessage.DnsMessage
import org.minidns.record.A
import org.minidns.record.CNAME
import org.minidns.record.Record

class DnsResponder(private val table: Map<String, String>) {
    private lateinit var socket: DatagramSocket

    fun start(address: InetAddress) {
        socket = DatagramSocket(InetSocketAddress(address, 53))
        thread(isDaemon = true) {
            val buffer = ByteArray(512)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (e: java.io.IOException) {
                    break
                }
                val answer = answer(DnsMessage(packet.data.copyOf(packet.length))).toArray()
                socket.send(DatagramPacket(answer, answer.size, packet.socketAddress))
            }
        }
    }

    private fun answer(query: DnsMessage): DnsMessage {
        val reply = query.asBuilder().setQrFlag(true).setRecursionAvailable(true)
        // The question type is never checked, so an AAAA or MX query for a name in the table still
        // gets A or CNAME answers, where a DNS server answers with records of the type asked.
        var name = query.question.name.ace.removeSuffix(".")
        var value = table[name] ?: return reply.setResponseCode(DnsMessage.RESPONSE_CODE.REFUSED).build()
        // 沿 CNAME 链走到 A 记录
        while (true) {
            if (value.matches(Regex("\\d+\\.\\d+\\.\\d+\\.\\d+"))) {
                reply.addAnswer(Record(name, Record.TYPE.A, Record.CLASS.IN, 60, A(value), false))
                return reply.build()
            }
            reply.addAnswer(Record(name, Record.TYPE.CNAME, Record.CLASS.IN, 60, CNAME(value), false))
            name = value
            value = table[name] ?: return reply.build()
        }
    }

    fun stop() = socket.close()
}
