/*
 * Popup de détail d'une publication (bibliothèque et kiosque). La page définit pontDetail(), le
 * pont Java à prévenir une fois le détail affiché. Les clients Java décodent encore les fragments
 * avec URLDecoder : les valeurs sont encodées deux fois.
 */
function lienDetail(hote, id) {
	return "codex://" + hote + "#" + Codex.enc2(id);
}

function noteDe(p) {
	var props = p.properties || [];
	for (var i = 0; i < props.length; i++) {
		if (props[i].note != null) return props[i].note;
	}
	return "0";
}

/*
 * publication : objet de BookJsonBuilder.buildDownloadableBook ; messageErreur : texte encodé par
 * URLEncoder ; afficherSaisieCoupon : 'true' pour afficher la saisie d'un code.
 */
function Codex_detailPublicationPopup(publication, messageErreur, afficherSaisieCoupon) {
	var p = publication;
	document.getElementById("couverture").src = Codex.couverture(p);
	document.getElementById("titre").textContent = p.titre || "";
	document.getElementById("auteur").textContent = p.auteur || "";
	document.getElementById("edition").textContent = p.edition || "";
	document.getElementById("description").textContent = p.description || "";
	document.getElementById("prix").textContent = p.prixFormate || p.prix || "";
	document.getElementById("message").textContent = Codex.decodeForm(messageErreur);
	Codex_changerNote(noteDe(p));

	var boutons = [];
	if (Codex.vrai(p.estTelechargementEnCours)) {
		document.getElementById("message").textContent += " Téléchargement en cours…";
	} else if (Codex.vrai(p.retelecharger)) {
		boutons.push(["Télécharger à nouveau", lienDetail("telechargerPublication", p.id)]);
	} else if (Codex.vrai(p.estDansBibliotheque) && !Codex.vrai(p.estEvaluation)) {
		boutons.push(["Lire", lienDetail("publication", p.id)]);
	} else {
		if (Codex.vrai(p.estDansBibliotheque)) boutons.push(["Lire l'extrait", lienDetail("publication", p.id)]);
		else boutons.push(["Lire un extrait", lienDetail("evaluationPublication", p.id)]);
		/* download : produit déjà acheté ; estCoupon : publication gratuite ou par code. */
		if (Codex.vrai(p.download) || Codex.vrai(p.estCoupon)) boutons.push(["Télécharger", lienDetail("telechargerPublication", p.id)]);
		else boutons.push(["Obtenir", lienDetail("achatPublication", p.id)]);
		if (afficherSaisieCoupon !== "true") boutons.push(["J'ai un code", lienDetail("detailPublicationAvecCoupon", p.id)]);
	}
	var h = "";
	for (var i = 0; i < boutons.length; i++) {
		h += "<a class='bouton' href='" + Codex.html(boutons[i][1]) + "'>" + Codex.html(boutons[i][0]) + "</a> ";
	}
	document.getElementById("boutons").innerHTML = h;
	document.getElementById("idPublication").value = p.id;
	Codex.afficher("coupon", afficherSaisieCoupon === "true");
	pontDetail().afficherPopup();
}

/* Note de la publication, sur 4. */
function Codex_changerNote(note) {
	document.getElementById("note").textContent = (note && note !== "0") ? "Note : " + note + "/4" : "";
}

/* Téléchargement avec un code : fragment idPublication=..&idCoupon=.. */
function envoyerCoupon() {
	var id = document.getElementById("idPublication").value;
	var code = document.getElementById("idCoupon").value;
	if (code !== "") {
		Codex.lien("codex://telechargerPublicationCoupon#idPublication=" + Codex.enc2(id) + "&idCoupon=" + Codex.enc2(code));
	}
	return false;
}
