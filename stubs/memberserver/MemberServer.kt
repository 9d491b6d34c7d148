// Stand-in for the member server, which can't be had here: it serves the calls the app makes over
// HTTP on this machine, from members and clubs loaded from a JSON file (stubs/members.json).
package memberserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class Member(val memberNumber: String, val firstName: String, val lastName: String, var userName: String, var password: String, var homeClubId: Int?)
class Organization(val organizationID: Int, val name: String)
class Data(val members: List<Member>, val organizations: List<Organization>)
class Update(val userName: String?, val password: String?, val homeClubId: Int?)

class MemberServer(dataFile: String, port: Int) {

    private val gson = Gson()
    val data: Data = gson.fromJson(File(dataFile).readText(), Data::class.java)
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/organizations") { answer(it, 200, data.organizations) }
        server.createContext("/members/") { exchange ->
            val member = data.members.find { it.memberNumber == exchange.requestURI.path.substringAfterLast('/') }
            val lastName = URLDecoder.decode(exchange.requestURI.rawQuery.orEmpty().substringAfter("lastName="), "UTF-8")
            when {
                member == null -> answer(exchange, 404, "Membership number not found")
                exchange.requestMethod == "POST" ->
                    answer(exchange, 200, update(member, gson.fromJson(exchange.requestBody.reader(), Update::class.java)))
                !member.lastName.equals(lastName, ignoreCase = true) -> answer(exchange, 403, "Last name does not match")
                else -> answer(exchange, 200, mapOf("memberNumber" to member.memberNumber, "firstName" to member.firstName, "userName" to member.userName))
            }
        }
    }

    /** Applies all of the update, or none of it when a part is refused; answers one entry a part. */
    private fun update(member: Member, update: Update): List<Map<String, String>> {
        val refusals = listOfNotNull(
            update.userName?.takeIf { name -> data.members.any { it !== member && it.userName == name } }?.let { "Username $it is taken" },
            update.homeClubId?.takeIf { id -> data.organizations.none { it.organizationID == id } }?.let { "Club $it does not exist" })
        if (refusals.isNotEmpty()) return refusals.map { mapOf("value" to it) }
        val applied = mutableListOf<String>()
        update.userName?.takeIf { it.isNotBlank() }?.let { member.userName = it; applied += "Username" }
        update.password?.takeIf { it.isNotBlank() }?.let { member.password = it; applied += "Password" }
        update.homeClubId?.let { member.homeClubId = it; applied += "Home club" }
        return applied.map { mapOf("value" to "$it: Success") }
    }

    private fun answer(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

/** Starts the server by hand: arguments are the data file and the port (stubs/members.json, 8431). */
fun main(args: Array<String>) {
    MemberServer(args.getOrElse(0) { "stubs/members.json" }, args.getOrElse(1) { "8431" }.toInt()).start()
}
