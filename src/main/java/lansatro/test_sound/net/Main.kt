/*
 * Signs and verifies HS256 JWTs with jjwt, using an HMAC key built from the raw bytes of a string.
 * Also fetches a text body with a blocking URL read.
 */
package lansatro.test_sound.net

import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.security.Key
import java.util.Date

fun decodeJwt(jwtToken: String, secret64: String): Map<String, Any> {
    // hmacShaKeyFor rejects keys shorter than 256 bits, so the string must encode to at least 32
    // bytes.
    val secretKey: Key = Keys.hmacShaKeyFor(secret64.toByteArray())

    val claims: Claims = Jwts.parserBuilder()
        .setSigningKey(secretKey)
        .build()
        .parseClaimsJws(jwtToken)
        .body

    // Claims is itself a Map<String, Object>, so it is returned without copying.
    return claims
}

fun generateJwtToken(username: String, secret64: String): String {
    val now = Date()
    val validity = Date(now.time + 3600000) // 1 hour validity

    return Jwts.builder()
        .setSubject(username)
        .setIssuedAt(now)
        .setExpiration(validity)
        .signWith(Keys.hmacShaKeyFor(secret64.toByteArray()), SignatureAlgorithm.HS256)
        .compact()
}

@Throws(IOException::class)
fun retrieveJWT() {
    val url = "http://localhost:7071/api/gettoken"
    println(retrieveStringFromWebResource(url))
}

@Throws(IOException::class)
fun retrieveStringFromWebResource(url: String): String {
    val urlConnection = URL(url).openConnection()
    val inputStream = urlConnection.getInputStream()
    val reader = BufferedReader(InputStreamReader(inputStream))
    val sb = StringBuffer()
    var line = reader.readLine()
    // readLine strips line endings, so a body of "a\nb" comes back as "ab".
    while (line != null) {
        sb.append(line)
        line = reader.readLine()
    }
    inputStream.close()
    reader.close()
    return sb.toString()
}

fun testTokens(){

}
