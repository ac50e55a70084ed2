/*
 * Top-level functions that upload a local file to the single fixed blob "blobname1" in the
 * "scenes" container. uploadFileToBlobStorage gets the container through getContainerClient, which
 * builds a new service client from the connection string on each call. The upload passes overwrite
 * as true, so repeated uploads replace the same blob.
 */
package lansatro.test_sound.sceneuploader

import com.azure.storage.blob.BlobContainerClient
import com.azure.storage.blob.BlobServiceClient
import com.azure.storage.blob.BlobServiceClientBuilder
import com.azure.storage.blob.models.BlobHttpHeaders
import java.io.FileInputStream

fun uploadFileToBlobStorage(filePath: String) {
    val containerClient = getContainerClient()
    val blobClient = containerClient.getBlobClient("blobname1")
    val headers = BlobHttpHeaders()
    headers.setContentType("<content-type>")
    headers.setCacheControl("<cache-control>")
    FileInputStream(filePath).use { uploadData ->
        blobClient.upload(uploadData, uploadData.available().toLong(), true)
    }
    println("File uploaded successfully!")
}

fun getBlobClient(): BlobServiceClient {
    return BlobServiceClientBuilder()
        .connectionString("DefaultEndpointsProtocol=https;AccountName=examplestorage;AccountKey=<account-key>;EndpointSuffix=core.windows.net")
        .buildClient()
}

/**
 * Chains a freshly built service client into the "scenes" container, with nothing cached between
 * calls.
 */
fun getContainerClient(): BlobContainerClient {
    return getBlobClient().getBlobContainerClient("scenes")
}
