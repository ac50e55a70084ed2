/*
 * Builds a per-pack map from string keys to localized text, read from an XML file for the device
 * language with English as the fallback. The constructor flag chooses the source: an external
 * translation file, or bundled assets under scenes/<pack>. A few shared entries are merged in
 * after loading. translate then answers lookups and returns null on a miss, so callers can supply
 * their own fallback.
 */
package ru.prinoto.stickman.units.manifest.pack;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Xml;

import com.lansatro.animation2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;

public class Translator {

    static final String KEY_PACK_NAME = "pack_name";

    private final Context mCtx;
    private final Map<String,String> mTranslate;
    /**
     * Filled once when the class loads, from the application instance's string resources, so that
     * instance must exist before the first Translator is built.
     */
    private final static Map<String, String> sCommonTranslation = new HashMap<String, String>();
    static {
        sCommonTranslation.put("@", StickmanApp.sInstance.getString(R.string.custom));
        sCommonTranslation.put("common", StickmanApp.sInstance.getString(R.string.common));
        sCommonTranslation.put("~userpack", StickmanApp.sInstance.getString(R.string.udf_pack));
    }

    Translator(String pack, boolean fromCustomFile) {
        mCtx = StickmanApp.sInstance;
        mTranslate = new HashMap<String, String>();
        Configuration conf = mCtx.getResources().getConfiguration();
        String lang = conf.locale.getLanguage();
        if (fromCustomFile) {
            initFromFile(pack, lang);
        } else {
            initFromAssets(pack, lang);
        }
        // Merged last, so the shared entries override same-named keys from the pack file.
        mTranslate.putAll(sCommonTranslation);
    }

    private void initFromFile(@Nonnull String pack, @Nonnull  String lang) {
        // Falls back to the English file; if neither file exists, the map holds only the shared
        // entries. Errors are printed, and entries parsed before the error stay.
        File translateFile = new File(ExternalPack.getTranslationPath(pack, lang));
        if (!translateFile.exists()) {
            translateFile = new File(ExternalPack.getTranslationPath(pack, "en"));
            if (!translateFile.exists())
                return;
        }
        try (InputStream is = new FileInputStream(translateFile)) {
            parse(is);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    String translate(String name) {
        if (mTranslate.containsKey(name)) {
            return mTranslate.get(name);
        } else {
            return null;
        }
    }

    private void initFromAssets(@Nonnull String pack, @Nonnull String lang) {
        String path = "scenes/" + pack;
        try {
            String langToLoad = "translate_" + lang + ".xml";
            // Checks the asset listing instead of trying to open the file. If translate_en.xml is
            // missing too, open throws and the exception is only printed.
            if (!Arrays.asList(mCtx.getAssets().list(path)).contains(langToLoad)) {
                langToLoad = "translate_en.xml";
            }

            parse(mCtx.getAssets().open(path + "/" + langToLoad));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys come from the name attribute of string elements and values from their text, e.g.
     * <string name="pack_name">Robots</string> maps pack_name to Robots.
     */
    private void parse(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, null);

        int event = parser.getEventType();
        String name = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    // Any other start tag clears name, so text inside or after it is not recorded.
                    if (parser.getName().equalsIgnoreCase("string")) {
                        name = parser.getAttributeValue("", "name");
                    } else {
                        name = null;
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (name != null) {
                        String value = parser.getText();
                        // A later text event for the same key overwrites the earlier value.
                        mTranslate.put(name, value);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName().equalsIgnoreCase("string") ? null : name; // for getting rid of empty strings
                    break;
            }
            event = parser.next();
        }
    }
}
