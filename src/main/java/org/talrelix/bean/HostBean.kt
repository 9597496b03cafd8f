package org.talrelix.bean

import android.net.Uri

/**
 * One terminal destination: protocol, user, host name and port, with the nickname shown in the
 * terminals list (for example "user@example.org:22").
 */
class HostBean {
    @JvmField var id: Long = -1
    @JvmField var nickname: String = ""
    @JvmField var protocol: String = "ssh"
    @JvmField var username: String? = null
    @JvmField var hostname: String? = null
    @JvmField var port: Int = 22
    @JvmField var lastConnect: Long = 0

    fun getUri(): Uri {
        val builder = Uri.Builder().scheme(protocol)
        val auth = StringBuilder()
        if (!username.isNullOrEmpty()) auth.append(Uri.encode(username)).append('@')
        auth.append(hostname ?: "")
        if (protocol != "local") auth.append(':').append(port)
        builder.encodedAuthority(auth.toString())
        builder.fragment(nickname)
        return builder.build()
    }

    // Equal hosts share one slot in the bridge maps; the nickname and the connect time don't count.
    override fun equals(other: Any?): Boolean {
        if (other !is HostBean) return false
        return protocol == other.protocol && username == other.username &&
                hostname == other.hostname && port == other.port
    }

    override fun hashCode(): Int {
        var result = protocol.hashCode()
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (hostname?.hashCode() ?: 0)
        result = 31 * result + port
        return result
    }

    override fun toString(): String = nickname
}
