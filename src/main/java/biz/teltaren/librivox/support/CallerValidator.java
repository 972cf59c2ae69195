/*
 * Decides whether a package may connect by comparing its signing certificate with a list read
 * once, at construction, from the allowed_media_browser_callers XML resource. The list maps
 * whitespace-stripped certificate text to every SigningCertificate entry carrying that text, so
 * one certificate can be allowed for several packages. isCallerAllowed looks the caller's Base64
 * signature up in this map and then requires a package name match.
 */
package biz.teltaren.librivox.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.Log;

import biz.teltaren.librivox.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CallerValidator {

    /**
     * Raw map whose key is a certificate string with no whitespace and whose value is an ArrayList
     * of SigningCertificate; it is never null, but it is empty if parsing failed before any entry.
     */
    private final Map allowedCallers;

    public CallerValidator(Context context) {
        allowedCallers =
            parseAllowedCallers(context.getResources().getXml(R.xml.allowed_media_browser_callers));
    }


    /**
     * Walks the parser event by event and counts only signing_certificate start tags. Name,
     * package and release (default false) come from attributes, and the certificate comes from the
     * element text.
     */
    private Map parseAllowedCallers(XmlResourceParser parser) {

        HashMap certificates = new HashMap();

        try {
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    if( "signing_certificate".equals(name) ) {

                        String n = parser.getAttributeValue(null, "name");
                        String pckg = parser.getAttributeValue(null, "package");
                        boolean release = parser.getAttributeBooleanValue(null, "release", false);
                        // Stripping all whitespace, newlines included, lets a certificate wrapped
                        // across lines in the XML match the single-line NO_WRAP Base64 built in
                        // isCallerAllowed.
                        String certText = parser.nextText().replaceAll("\\s|\\n", "");

                        SigningCertificate cert =
                            new SigningCertificate(n, pckg, release, certText);

                        // Entries that share a certificate accumulate in one list; duplicates are
                        // kept, not merged.
                        ArrayList also = (ArrayList)certificates.get(certText);

                        if( also == null ) {
                            also = new ArrayList();
                            certificates.put( certText, also);
                        }
                        also.add(cert);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("LibriVox", "Could not read allowed callers from XML.", e);
        } catch (IOException e) {
            Log.e("LibriVox", "Could not read allowed callers from XML.", e);
        }
        return certificates;
    }




    /**
     * Checks whether the calling package may connect. The system and this app are always
     * allowed; any other caller needs a single signing certificate that is listed for its
     * package in res/xml/allowed_media_browser_callers.xml.
     *
     * @param callingPackage The package name that is trying to connect.
     * @param callingUid The uid that is trying to connect.
     * @return true if the caller is allowed.
     */
    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {

        if( 1000 == callingUid || android.os.Process.myUid() == callingUid ) {
            return true;
        }

        // Get packageManager
        PackageManager packageManager = context.getPackageManager();

        // Get packageInfo
        PackageInfo packageInfo;
        // An unknown package name is rejected rather than thrown.
        try {
            packageInfo = packageManager.getPackageInfo(callingPackage, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("LibriVox", "Package manager can't find package: "+ callingPackage, e);
            return false;
        }

        // Verify signatures
        if (packageInfo.signatures.length != 1) {
            Log.w("LibriVox", "Caller has more than one signature certificate!");
            return false;
        }

        String signature = Base64.encodeToString(packageInfo.signatures[0].toByteArray(), Base64.NO_WRAP);
        // The lookup uses the exact encoded string, so any character difference from the stored
        // text fails.
        ArrayList sameCertDifferentPackage = (ArrayList)allowedCallers.get(signature);

        if( sameCertDifferentPackage == null ) {
            Log.v("LibriVox", "Signature for caller " + callingPackage + " is not valid: \n" + signature);
            if (allowedCallers.isEmpty()) {
                Log.w("LibriVox", "The list of valid certificates is empty. Either your file " +
                    "res/xml/allowed_media_browser_callers.xml is empty or there was an error " +
                    "while reading it. Check previous log messages.");
            }
            return false;
        }

        StringBuilder sb = new StringBuilder();

        // Scans every entry with this certificate, and the first whose package equals
        // callingPackage allows the call. Example: a certificate listed for packages a.b and c.d
        // accepts c.d but rejects e.f.
        for( Iterator i = sameCertDifferentPackage.iterator(); i.hasNext(); ) {

            SigningCertificate certificate = (SigningCertificate)i.next();

            if( callingPackage.equals(certificate.packageName) ) {

                Log.v("LibriVox",
                    "Valid caller: " + certificate.name + " " +
                        " package=" + certificate.packageName + " release=" + certificate.release);

                return true;
            }
            // Non-matching package names are gathered only for the log message below.
            sb.append(certificate.packageName).append(' ');
        }

        Log.i("LibriVox", "Caller has a valid certificate, but its package doesn't match any " +
            "expected package for the given certificate. Caller's package is " + callingPackage +
            ". Expected packages as defined in res/xml/allowed_media_browser_callers.xml are (" +
            sb + "). This caller's certificate is: \n" + signature);

        return false;
    }


}
