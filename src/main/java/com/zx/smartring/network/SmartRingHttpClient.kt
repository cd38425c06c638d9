/*
 * Sends one JSON request per call over HttpURLConnection and returns the parsed answer body. get
 * and post both go through request. request reads the base address anew each time, adds a bearer
 * header when a token is given, and turns a non-2xx status or a non-JSON body into
 * SmartRingApiException.
 */
package com.zx.smartring.network

import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * JSON over HTTP to the account server. The base address is the system property
 * smartring.api.base.
 */
object SmartRingHttpClient {
    private const val BASE_PROPERTY = "smartring.api.base"
    /**
     * Used when the system property is unset.
     */
    private const val DEFAULT_BASE = "http://localhost:8080"
    /**
     * Applies to both connecting and reading.
     */
    private const val TIMEOUT_MILLIS = 15_000

    fun get(path: String, token: String): JSONObject = request("GET", path, null, token)

    fun post(path: String, body: JSONObject, token: String? = null): JSONObject =
        request("POST", path, body, token)

    private fun request(method: String, path: String, body: JSONObject?, token: String?): JSONObject {
        val base = System.getProperty(BASE_PROPERTY, DEFAULT_BASE).trimEnd('/')
        val connection = URL(base + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.setRequestProperty("Accept", "application/json")
            // With no token, no Authorization header is sent.
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            // Error answers carry their body on errorStream. It can be null, which turns into an
            // empty text here.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            val json = try {
                // A blank body parses as an empty object, so a 2xx without a body returns {}.
                if (text.isBlank()) JSONObject() else JSONObject(text)
            } catch (error: JSONException) {
                // A non-JSON body throws even on a 2xx status, carrying that status and the code
                // INVALID_RESPONSE.
                throw SmartRingApiException(status, "INVALID_RESPONSE", "服务器响应不是 JSON")
            }
            if (status !in 200..299) {
                // Body fields win over the defaults. A 409 with {"code":"NAME_TAKEN"} throws code
                // NAME_TAKEN, while a 500 with an empty body throws code HTTP_500 and message
                // "HTTP 500".
                throw SmartRingApiException(
                    status,
                    json.optString("code", "HTTP_$status"),
                    json.optString("message", "HTTP $status"),
                )
            }
            return json
        } finally {
            // Runs on every path, including the exceptions thrown above.
            connection.disconnect()
        }
    }
}
