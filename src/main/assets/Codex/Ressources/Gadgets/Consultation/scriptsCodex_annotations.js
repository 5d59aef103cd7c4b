/*
 * Sélection et annotations dans les pages de lecture. Une annotation est repérée par
 * "debut_fin_cote" (positions en caractères dans le chapitre, cote -1, 0 ou 1), l'id que
 * ReaderJsBridge.ajouterAnnotation enregistre et que Codex_AnnoterSelectionStartEnd rejoue.
 */
var CodexAnnotations = { plage: null };

/* Mot sous un point de la fenêtre, ou null ; il peut s'étendre sur plusieurs noeuds texte. */
function CodexMotAuPoint(cx, cy) {
	var p = document.caretRangeFromPoint ? document.caretRangeFromPoint(cx, cy) : null;
	if (!p || p.startContainer.nodeType !== 3) return null;
	var texte = CodexTexte.texte(), d = CodexTexte.caractere(p.startContainer, p.startOffset), f = d;
	var lettre = /[\p{L}\p{M}\p{N}'’-]/u;
	while (d > 0 && lettre.test(texte.charAt(d - 1))) d--;
	while (f < texte.length && lettre.test(texte.charAt(f))) f++;
	return d === f ? null : CodexTexte.plage(d, f);
}

/*
 * Sélection demandée par un appui long : x est le bord gauche de la page (ou le point touché),
 * y la hauteur du doigt, largeur celle de la page. Sans sélection en cours, le premier mot trouvé
 * à cette hauteur dans la page est retenu.
 */
function Codex_getSelection(x, y, largeur, cote) {
	var sel = rangy.getSelection(), plage = null;
	if (sel.rangeCount > 0 && !sel.isCollapsed) plage = sel.getRangeAt(0);
	for (var dx = 0; plage === null && dx < largeur; dx += 10) {
		plage = CodexMotAuPoint(x - window.pageXOffset + dx, y);
	}
	if (plage === null) return;
	CodexAnnotations.plage = plage;
	sel.setSingleRange(plage);
	var r = plage.nativeRange ? plage.nativeRange.getBoundingClientRect() : plage.getBoundingClientRect();
	var page = cote < 0 ? Math.round(x / largeur) : 0;
	JSInterface.getSelection(String(page), String(r.left + window.pageXOffset), String(r.top),
		String(r.right + window.pageXOffset), String(r.bottom), String(cote));
}

function Codex_cancelSelect() {
	CodexAnnotations.plage = null;
	rangy.getSelection().removeAllRanges();
}

/* Surligne les caractères [debut, fin[ sous l'id d'annotation. */
function CodexSurligner(debut, fin, id) {
	var plage = CodexTexte.plage(debut, fin);
	if (plage === null) return;
	rangy.createClassApplier(CodexParam.classeAnnotation, {
		elementAttributes: { "data-codex-annotation": id }, normalize: true
	}).applyToRange(plage);
	var premier = document.querySelector("[data-codex-annotation='" + id + "']");
	if (premier) premier.id = id;
}

/* Annote la sélection retenue, puis la transmet : "debut_fin_cote::texte". */
function Codex_AnnoterSelection(cote) {
	var plage = CodexAnnotations.plage;
	if (plage === null) return;
	var debut = CodexTexte.caractere(plage.startContainer, plage.startOffset);
	var fin = CodexTexte.caractere(plage.endContainer, plage.endOffset);
	var texte = plage.toString();
	var id = debut + "_" + fin + "_" + cote;
	Codex_cancelSelect();
	CodexSurligner(debut, fin, id);
	JSInterface.ajouterAnnotation(id + "::" + texte);
}

/* Rejoue une annotation enregistrée ; chaque appel est acquitté. */
function Codex_AnnoterSelectionStartEnd(debut, fin, cote) {
	var id = debut + "_" + fin + "_" + cote;
	if (document.getElementById(id) === null) CodexSurligner(debut, fin, id);
	JSInterface.annoterSelectionStartEnd();
}

function Codex_supprimerAnnotation(id) {
	CodexTexte.deballer(document.querySelectorAll("[data-codex-annotation='" + id + "']"));
}

/* Un appui sur une annotation ouvre sa note : codex://annotation#id. */
document.addEventListener("click", function (e) {
	var a = e.target.closest ? e.target.closest("[data-codex-annotation]") : null;
	if (a) window.location.href = "codex://annotation#" + encodeURIComponent(a.getAttribute("data-codex-annotation"));
});
