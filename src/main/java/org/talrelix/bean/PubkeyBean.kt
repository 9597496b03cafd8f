package org.talrelix.bean

/**
 * A key pair row of the pubkeys table: private and public key in their encoded forms.
 */
class PubkeyBean {
    var id: Long = 0
    var nickname: String = ""
    var type: String = ""
    var privateKey: ByteArray? = null
        private set
    var publicKey: ByteArray? = null
        private set
    var encrypted: Boolean = false
    var startup: Boolean = false
    var confirmUse: Boolean = false
    var lifetime: Int = 0

    fun setPrivateKey(privateKey: ByteArray?) {
        this.privateKey = privateKey?.clone()
    }

    fun setPublicKey(publicKey: ByteArray?) {
        this.publicKey = publicKey?.clone()
    }
}
