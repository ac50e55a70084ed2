/*
 * Uploads a local file to the "scenes" container of a storage account reached through a fixed
 * connection string. The upload method reads the container through the containerClient property,
 * which builds a new service client on every read. It then streams the file into a blob named from
 * the current time.
 */
package lansatro.test_sound.sceneuploader

import com.azure.storage.blob.BlobContainerClient
import com.azure.storage.blob.BlobServiceClient
import com.azure.storage.blob.BlobServiceClientBuilder
import com.azure.storage.blob.models.BlobHttpHeaders
import java.io.FileInputStream

class BuggyUploader {
    fun uploadFileToBlobStorage(filePath: String) {
        // Each read of the property builds its own service client, so none is shared between
        // uploads.
        val containerClient = containerClient
        // Blob is named after the current time
        val blobClient =
            containerClient.getBlobClient(System.currentTimeMillis().toString() + ".ats")
        val headers = BlobHttpHeaders()
        headers.setContentType("<content-type>")
        headers.setCacheControl("<cache-control>")
        FileInputStream(filePath).use { uploadData ->
            blobClient.upload(uploadData, uploadData.available().toLong())
        }
        println("File uploaded successfully!")
    }

    fun getBlobClient(): BlobServiceClient {
        return BlobServiceClientBuilder()
            .connectionString("DefaultEndpointsProtocol=https;AccountName=examplestorage;AccountKey=<account-key>;EndpointSuffix=core.windows.net")
            .buildClient()
    }

    /**
     * Computed on every access, so no client is cached on the instance.
     */
    val containerClient: BlobContainerClient
        get() = getBlobClient().getBlobContainerClient("scenes")
}
