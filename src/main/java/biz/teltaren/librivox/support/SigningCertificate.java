package biz.teltaren.librivox.support;

/**
 * One signing_certificate entry of res/xml/allowed_media_browser_callers.xml: the app that may
 * browse the media library, its package and its Base64 signing certificate.
 */
class SigningCertificate {
    final String name;
    final String packageName;
    final boolean release;
    final String certificate;

    SigningCertificate(String name, String packageName, boolean release, String certificate) {
        this.name = name;
        this.packageName = packageName;
        this.release = release;
        this.certificate = certificate;
    }
}
