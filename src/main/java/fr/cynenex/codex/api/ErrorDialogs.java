/*
 * Turns a failed HTTPS response into a message for the user and, for coupon downloads, resets the
 * stored state of the affected publication. handleResponseCode maps the HTTP status to a string
 * resource. When the URL contains "DownloadWithCoupon" and the call failed, it reads a JSON error
 * body whose numeric code can refine the message. It then calls updateDownloadWithError, which
 * saves the publication and refreshes the kiosk or library screen when shown. showErrorDialog
 * builds the alert and hands its display to the UI thread, so callers may be on a background
 * thread.
 */
package fr.cynenex.codex.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.LayoutRes;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDialogs {

	// ///////////////////////////////////////////////////////// //
	// Erreur lors d'un appelle au serveur
	// ///////////////////////////////////////////////////////// //



	private static void updateDownloadWithError(String idPublication, String erreur) {

		// Il y a un problème avec le téléchargement (ePub non-disponible,
		// problème de télécharagement, ...)

		Publication publication = DaoManager.getInstance().getPublicationDao().getByPublicationId(idPublication);

		// Si ce n'est pas une période d'évaluation, l'ePub est supprimé de la bibliothèque
		if (!publication.isEvaluation()) {
			// Evaluation copies stay in the library after a failed download; any other publication
			// is taken out of it.
			publication.setInLibrary(false);
		}

		// Both flags are cleared, so the publication is neither downloading nor marked as failed;
		// the error travels as text to the screens below instead.
		publication.setDownloading(false);
		publication.setDownloadError(false);

		// The changed flags are written back through the DAO before either screen is refreshed
		// with the same object.
		DaoManager.getInstance().getPublicationDao().update(publication);

		// Each screen is refreshed only when it reports itself shown, so both are updated if both
		// are shown; the detail call receives the error text and the string "true".
		if (KioskScreen.getInstance().isShown()) {
			KioskScreen.getInstance().getPanel().getKioskObserver().showPublicationDetail(idPublication, erreur, "true");
			KioskScreen.getInstance().getPanel().getGadgetPresenter().updatePublication(publication);
		}

		if (LibraryScreen.getInstance().isShown()) {
			LibraryScreen.getInstance().getPanel().getLibraryPresenter().showDetail(idPublication, erreur, "true");
			LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(publication);
		}
	}

	/**
	 * @return true si l'appel au serveur (téléchargement) a réussi
	 */
	public static boolean handleResponseCode(HttpsURLConnection urlConnection, String url, String identifiantPublication, Activity activity, boolean afficherConnexionEchouee) throws IOException {
		// Reading the status code sends the request if it has not been sent yet, so this can throw
		// the IOException declared above.
		int responseCode = urlConnection.getResponseCode();

		// Messages are read from the session's host activity; the activity argument is only used
		// to show dialogs.
		CodexActivity current = SessionState.getInstance().hostActivity;

		String functionalMessage = "";
		// Statuses not listed in the switch leave this true and the message empty.
		boolean responseIsOk = true;

		switch (responseCode) {
			// 409 and 420 share the same message.
			case HttpURLConnection.HTTP_CONFLICT:
			case 420:
				// "cet_identifiant_est_deja_declare"
				functionalMessage = current.getString(StringRes.cet_identifiant_est_deja_declare);
				responseIsOk = false;
				break;
			case 404:
				functionalMessage = current.getString(StringRes.erreur_de_connexion);
				responseIsOk = false;
				break;
			case 401:
				functionalMessage = current.getString(StringRes.text_alert_dialog_AuUtilisateur_Echoue);
				responseIsOk = false;
				break;
			case HttpURLConnection.HTTP_BAD_REQUEST:

				// For coupon downloads a 400 gets no message here, because the JSON body read
				// below supplies it.
				if (!(url.contains("DownloadWithCoupon"))) {
					functionalMessage = current.getString(StringRes.erreur_parametres_incorrect);
				}

				responseIsOk = false;
				break;
		}

		// Téléchargement avec un coupon

		if (url.contains("DownloadWithCoupon")) {

			// Only failed coupon downloads reach this point; for example, a 400 whose body is
			// {"code":102} ends with the limit-exceeded message.
			if (!responseIsOk) {

				// Un message d'erreur peut être retourné en json par le wb

				InputStream errorStream = urlConnection.getErrorStream();

				// With no error body the message keeps what the switch set, which is empty for a
				// 400.
				if (errorStream != null) {

					BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
					StringBuilder sb = new StringBuilder();

					String line;
					try {
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}

						String errorString = sb.toString();
						JSONObject json;

						try {
							json = new JSONObject(errorString);
							// getInt throws JSONException when "code" is missing or not a number;
							// the catch below then leaves the message as it was.
							int errorCode = json.getInt("code");

							// Codes 105, 106 and 107 show a dialog at once instead of setting the
							// message; any other code leaves the message unchanged.
							switch (errorCode) {
								case 101:
									functionalMessage = current.getString(StringRes.identifiant_invalide);
									break;
								case 102:
									functionalMessage = current.getString(StringRes.limite_identifiant_depasse);
									break;
								case 103:
									functionalMessage = current.getString(StringRes.identifiant_utilise_par_un_autre_utilisateur);
									break;
								case 104:
									functionalMessage = current.getString(StringRes.identifiant_saisi_ne_correspond_pas_a_ce_titre);
									break;
								case 105:
									showErrorDialog(current.getString(StringRes.le_eLivre_n_est_plus_disponible), activity);
									break;
								case 106:
									showErrorDialog(current.getString(StringRes.veuillez_vous_authentifier_avant_une_demande_de_telechargement_par_identifiant), activity);
									break;
								case 107:
									showErrorDialog(current.getString(StringRes.veuillez_vous_authentifier_avant_une_demande_de_telechargement_par_identifiant), activity);
									break;
								case 108:
									functionalMessage = current.getString(StringRes.le_eLivre_n_est_pas_telechargeable_par_identifiant);
									break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							// Closing the reader also closes the wrapped error stream, and it runs
							// even when reading failed.
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Runs even if the body could not be read, so every failed coupon download resets
				// the publication; the message, possibly empty, goes to the screens.
				updateDownloadWithError(identifiantPublication, functionalMessage);
				// Cleared so the final dialog is skipped for coupon failures, whose message has
				// been passed to the screens instead.
				afficherConnexionEchouee = false;

			}

		}

		// A dialog appears only when there is a non-empty message and the caller asked for
		// failures to be shown.
		if (functionalMessage.compareTo("") != 0 && afficherConnexionEchouee) {
			showErrorDialog(functionalMessage, activity);
		}

		// The result depends only on the HTTP status, never on the JSON code.
		return responseIsOk;
	}

	/**
	 * The view and builder are prepared on the calling thread; only show() is posted to the UI
	 * thread.
	 */
	public static void showErrorDialog(final String erreur, Activity activity) {
		final LayoutInflater inflaterAlertDialog = LayoutInflater.from(activity);
		// Inflated with a null parent because the dialog, not a view group, will hold the view.
		View viewAlertDialog = inflaterAlertDialog.inflate(LayoutRes.alert_dialog_authentification_utilisateur_echoue, null);

		TextView textAlertDialog = (TextView) viewAlertDialog.findViewById(ViewIdRes.TextAlertDialogueAuUtilisateurEchoue);
		textAlertDialog.setText(erreur);

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setView(viewAlertDialog);
		dialogBuilder.setTitle(activity.getString(StringRes.titre_popup));
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		// A null listener means OK only dismisses the dialog.
		dialogBuilder.setPositiveButton(activity.getString(StringRes.ok), null);

		activity.runOnUiThread(new ShowDialogRunnable(dialogBuilder));
	}

}
