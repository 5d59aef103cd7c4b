/*
 * Surlignage des mots recherchés dans les pages de lecture. Les occurrences sont comptées dans
 * l'ordre du texte du chapitre, en minuscules et sans accents, comme OccurrenceFinder : la n-ième
 * (à partir de 0) devient "Codex_SearchOccurence_n" quand elle est courante.
 */
/* Minuscule sans accent, caractère par caractère, pour garder les positions. */
function CodexNormaliser(t) {
	var r = "";
	for (var i = 0; i < t.length; i++) {
		var c = t.charAt(i).toLowerCase(), n = c.normalize("NFD").replace(/[\u0300-\u036f]/g, "");
		r += n.length === 1 ? n : c;
	}
	return r;
}

/* Le mot arrive échappé par SpecialCharEscaper (parenthèses précédées d'une barre oblique). */
function CodexMotCherche(mot) {
	return CodexNormaliser(String(mot || "").replace(/\\([()])/g, "$1"));
}

function Codex_RemoveAllHighlights(classe) {
	CodexTexte.deballer(document.querySelectorAll("span." + (classe || CodexParam.classeRecherche)));
}

function Codex_HighlightAll(mot) {
	Codex_RemoveAllHighlights(CodexParam.classeRecherche);
	var m = CodexMotCherche(mot);
	if (m.length === 0) return;
	var texte = CodexNormaliser(CodexTexte.texte()), positions = [];
	for (var i = texte.indexOf(m); i >= 0; i = texte.indexOf(m, i + m.length)) positions.push(i);
	for (var n = positions.length - 1; n >= 0; n--) {
		var plage = CodexTexte.plage(positions[n], positions[n] + m.length);
		if (plage === null) continue;
		rangy.createClassApplier(CodexParam.classeRecherche, {
			elementAttributes: { "data-codex-occurrence": n }, normalize: true
		}).applyToRange(plage);
	}
}

function Codex_HighlightStartAndKeyword(mot) {
	Codex_HighlightAll(mot);
	JSInterface.HighlightStartAndKeyword();
}

/* Marque l'occurrence n du chapitre comme courante, puis prévient l'application. */
function Codex_HighlightCurrentKeyword(n) {
	var anciennes = document.querySelectorAll("." + CodexParam.classeOccurrenceCourante);
	for (var i = 0; i < anciennes.length; i++) {
		anciennes[i].classList.remove(CodexParam.classeOccurrenceCourante);
		anciennes[i].removeAttribute("id");
	}
	var spans = document.querySelectorAll("[data-codex-occurrence='" + n + "']");
	for (var j = 0; j < spans.length; j++) spans[j].classList.add(CodexParam.classeOccurrenceCourante);
	if (spans.length > 0) spans[0].id = CodexParam.prefixeOccurrence + n;
	JSInterface.HighlightCurrentKeyword();
}
