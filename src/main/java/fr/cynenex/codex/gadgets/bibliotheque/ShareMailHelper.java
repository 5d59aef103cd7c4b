/*
 * Builds and starts share-by-mail intents for a publication. Each public method looks the
 * publication up by id and reads a subject and a body Mustache template through readTemplate. The
 * templates come from the app data directory or from the APK assets, depending on the assets
 * string resource. Both are rendered and offered through a chooser as a text/html send intent.
 * sendNoteByMail renders the session's annotations and the publication's note;
 * sendRecommendationByMail renders the title, the author and an id. A missing publication or an
 * unreadable template ends the call with no intent.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.samskivert.mustache.Template;
import com.samskivert.mustache.Mustache;

import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.R;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.model.Annotation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Property;
import fr.cynenex.codex.model.Publication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMailHelper {
    /**
     * Nothing is sent when the publication is unknown, when a template read fails, or when the
     * session's annotation list is null.
     */
    public static void sendNoteByMail(CodexActivity activity, String pubId) {

        Publication t = DaoManager.getInstance().getPublicationDao().getByPublicationId(pubId);
        if (t != null) {

            String subjectTemplate = "";
            String bodyTemplate = "";

            try {
                String assets = activity.getString(R.string.assets);
                String url_ressources = activity.getString(R.string.url_ressources);
                String base_url = activity.getString(R.string.base_url);
                // Only the exact string "true" selects assets. Any other value reads from <data
                // dir><package>/Codex/Ressources/Gadgets/Blocnotes/.
                if (assets.compareTo("true") != 0) {
                    subjectTemplate = readTemplate(activity, CodexUtils.getDataDirectory() + activity.getPackageName() + "/Codex/Ressources/Gadgets/Blocnotes/subject.mustache", false);
                    bodyTemplate = readTemplate(activity, CodexUtils.getDataDirectory() + activity.getPackageName() + "/Codex/Ressources/Gadgets/Blocnotes/body.mustache", false);
                } else {
                    subjectTemplate = readTemplate(activity, base_url + url_ressources + "Gadgets/Blocnotes/subject.mustache", true);
                    bodyTemplate = readTemplate(activity, base_url + url_ressources + "Gadgets/Blocnotes/body.mustache", true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("text/html");
            // The subject template sees a single key, titre, set to the publication title.
            Template template = Mustache.compiler().compile(subjectTemplate);
            Map<String, Object> ctx = new HashMap<>();
            ctx.put("titre", t.getTitle());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, template.execute(ctx));
            template = Mustache.compiler().compile(bodyTemplate);
            ArrayList<Annotation> abc = SessionState.getInstance().getEntries();
            if (abc != null) {
                // Annotations are sorted by their natural order before the rows are built. Each
                // row maps the chapter number, as a string, to that annotation's note.
                Collections.sort(abc);
                List<KeyValueItem> items = new ArrayList<>();
                for (Annotation item : abc) {
                    items.add(new KeyValueItem(item.getChapterNumber() + "", item.getNote()));
                }


                MailTemplateData mailTemplateData = new MailTemplateData();
                mailTemplateData.items = items;
                mailTemplateData.title = t.getTitle();
                ArrayList<Property> proprieties = DaoManager.getInstance().getRecordDao().getByPublication(t);
                if (proprieties != null) {
                    for (Property prop : proprieties) {
                        // The loop does not stop at a match, so the last note property wins; a
                        // value of 3 becomes 3/4. With no note property, the template sees the
                        // default NAN.
                        if (prop.getKey().compareTo("note") == 0) {
                            mailTemplateData.note = prop.getValue() + "/4";
                        }
                    }
                }

                // Html.fromHtml with a mode flag exists from API 24; older releases use the
                // one-argument form. Either way the extra carries a Spanned rather than the raw
                // HTML string.
                if (Build.VERSION.SDK_INT < 24) {
                    Spanned sp = Html.fromHtml(template.execute(mailTemplateData));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, sp);
                } else {
                    Spanned sp = Html.fromHtml(template.execute(mailTemplateData), Html.FROM_HTML_MODE_LEGACY);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, sp);
                }

                // The chooser lets the user pick the mail app. When no activity can take the
                // intent, a short toast is shown instead.
                try {
                    activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity,
                            "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    static private String readTemplate(CodexActivity activity, String url, boolean assets) throws IOException {

        if (!assets) {
            FileInputStream buffer = new FileInputStream(new File(url));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            byte[] b = new byte[buffer.available()];
            new DataInputStream(buffer).readFully(b);
            stream.write(b);
            stream.close();
            buffer.close();
            return stream.toString();
        } else {
            if (url.contains("file:///android_asset/")) {
                String[] fragmentSpliter = url.split("file:///android_asset/");
                if (fragmentSpliter.length != 0) {
                    url = fragmentSpliter[fragmentSpliter.length - 1];
                }
            }
            InputStream is = activity.getAssets().open(url);

            byte[] b = new byte[is.available()];
            new DataInputStream(is).readFully(b);
            ByteArrayOutputStream stream;
            stream = new ByteArrayOutputStream();
            stream.write(b);
            stream.close();
            is.close();
            return stream.toString();
        }

    }

    /**
     * Does not depend on session annotations: a mail is offered whenever the publication exists
     * and both templates can be read.
     */
    public static void sendRecommendationByMail(CodexActivity activity, String currentPubId) {
        Publication t = DaoManager.getInstance().getPublicationDao().getByPublicationId(currentPubId);
        if (t != null) {

            String subjectTemplate = "";
            String bodyTemplate = "";
            try {
                String assets = activity.getString(R.string.assets);
                String url_ressources = activity.getString(R.string.url_ressources);
                String base_url = activity.getString(R.string.base_url);
                // Same source rule as sendNoteByMail, but reading from the Recommander template
                // folder.
                if (assets.compareTo("true") != 0) {
                    subjectTemplate = readTemplate(activity, CodexUtils.getDataDirectory() + activity.getPackageName() + "/Codex/Ressources/Gadgets/Recommander/subject.mustache", false);
                    bodyTemplate = readTemplate(activity, CodexUtils.getDataDirectory() + activity.getPackageName() + "/Codex/Ressources/Gadgets/Recommander/body.mustache", false);
                } else {
                    subjectTemplate = readTemplate(activity, base_url + url_ressources + "Gadgets/Recommander/subject.mustache", true);
                    bodyTemplate = readTemplate(activity, base_url + url_ressources + "Gadgets/Recommander/body.mustache", true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }


            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("text/html");
            Template template = Mustache.compiler().compile(subjectTemplate);
            Map<String, Object> ctx = new HashMap<>();
            ctx.put("titre", t.getTitle());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, template.execute(ctx));
            template = Mustache.compiler().compile(bodyTemplate);
            // A fresh map for the body: titre is the title, auteur is the author, and id is the
            // value of the publication's id getter.
            ctx = new HashMap<>();
            ctx.put("titre", t.getTitle());
            ctx.put("auteur", t.getAuthor());
            ctx.put("id", t.getGooglePlayId());


            if (Build.VERSION.SDK_INT < 24) {
                Spanned sp = Html.fromHtml(template.execute(ctx));
                emailIntent.putExtra(Intent.EXTRA_TEXT, sp);
            } else {
                Spanned sp = Html.fromHtml(template.execute(ctx), Html.FROM_HTML_MODE_LEGACY);
                emailIntent.putExtra(Intent.EXTRA_TEXT, sp);
            }

            try {
                activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity,
                        "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
