/*
 * Signals that credentials are needed; DownloadAudioUseCase refreshes the token once when it sees
 * this.
 */
package lansatro.test_sound.net

class CredentialsRequiredException : Throwable()
