/*
 * Formulaires du compte. Les clés sont celles que lit CodexApi.mapUserFields et qu'écrit
 * AccountJsonMapper : Login, MotDePasse, MotDePasseAncient, titre, Prenom, Nom, Email, Adresse, CP,
 * Ville, Pays, Diplome, Etablissement, Categorie, dateBirthday (jj/mm/aaaa), accept_information_mail.
 */
var CHAMPS_COMPTE = ["Login", "MotDePasseAncient", "MotDePasse", "titre", "Prenom", "Nom", "Adresse", "CP",
	"Ville", "Pays", "Diplome", "Etablissement", "Categorie", "dateBirthday"];

/** Remplit les champs présents dans la page avec les valeurs de l'utilisateur. */
function remplirFormulaire(information) {
	for (var i = 0; i < CHAMPS_COMPTE.length; i++) {
		var e = document.getElementById(CHAMPS_COMPTE[i]);
		if (e && information[CHAMPS_COMPTE[i]] != null) e.value = information[CHAMPS_COMPTE[i]];
	}
	var mail = document.getElementById("accept_information_mail");
	if (mail) {
		var v = information.accept_information_mail;
		mail.checked = (v === true || v === 1 || v === "1" || v === "true");
	}
}

/**
 * Requête des champs remplis, chaque valeur encodée deux fois : URI.getQuery() en décode une et
 * mapUserFields décode l'autre. Retourne null et affiche un message si une saisie est invalide.
 */
function requeteCompte() {
	var parties = [];
	var date = document.getElementById("dateBirthday");
	if (date && date.value !== "" && !/^\d{2}\/\d{2}\/\d{4}$/.test(date.value)) {
		document.getElementById("message").textContent = "Date de naissance au format jj/mm/aaaa.";
		return null;
	}
	for (var i = 0; i < CHAMPS_COMPTE.length; i++) {
		var e = document.getElementById(CHAMPS_COMPTE[i]);
		if (e && e.value !== "") parties.push(CHAMPS_COMPTE[i] + "=" + Codex.enc2(e.value));
	}
	var mail = document.getElementById("accept_information_mail");
	if (mail && mail.checked) parties.push("accept_information_mail=1");
	return parties.join("&");
}

/** Envoie le formulaire sous la forme codex://account?requete#fragment. */
function envoyerCompte(fragment, obligatoires) {
	for (var i = 0; i < obligatoires.length; i++) {
		if (document.getElementById(obligatoires[i]).value === "") {
			document.getElementById("message").textContent = "Veuillez remplir les champs obligatoires (*).";
			return false;
		}
	}
	var requete = requeteCompte();
	if (requete !== null) Codex.lien("codex://account?" + requete + "#" + fragment);
	return false;
}
