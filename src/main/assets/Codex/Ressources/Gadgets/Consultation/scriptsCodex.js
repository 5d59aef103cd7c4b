/*
 * Scripts des pages de lecture : mesure des pages, ancres et positions dans le texte. Le pont
 * Java est JSInterface (ReaderJsBridge). jQuery est chargé avant sous le nom jQueryCodex.
 */
var jQueryCodex = window.jQueryCodex || window.jQuery;

/* Positions dans le texte du chapitre, comptées en caractères sur les noeuds texte du corps. */
var CodexTexte = {
	noeuds: function () {
		var liste = [];
		var parcours = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, {
			acceptNode: function (n) {
				var p = n.parentNode.nodeName;
				return (p === "SCRIPT" || p === "STYLE" || p === "NOSCRIPT") ? NodeFilter.FILTER_REJECT : NodeFilter.FILTER_ACCEPT;
			}
		});
		while (parcours.nextNode()) liste.push(parcours.currentNode);
		return liste;
	},

	/* Texte complet du chapitre, dans l'ordre du document. */
	texte: function () {
		var noeuds = CodexTexte.noeuds(), t = "";
		for (var i = 0; i < noeuds.length; i++) t += noeuds[i].nodeValue;
		return t;
	},

	/* Position en caractères d'un point (noeud, décalage) du document. */
	caractere: function (noeud, decalage) {
		var noeuds = CodexTexte.noeuds(), total = 0;
		var suivant = noeud.nodeType === 3 ? null : noeud.childNodes[decalage];
		for (var i = 0; i < noeuds.length; i++) {
			var t = noeuds[i];
			if (noeud.nodeType === 3) {
				if (t === noeud) return total + decalage;
			} else if (suivant ? (t === suivant || (suivant.compareDocumentPosition(t) & 4))
					: (noeud.compareDocumentPosition(t) & 20) === 4) {
				/* Point entre deux noeuds : premier noeud texte qui le suit. */
				return total;
			}
			total += t.nodeValue.length;
		}
		return total;
	},

	/* Plage rangy couvrant les caractères [debut, fin[. */
	plage: function (debut, fin) {
		var noeuds = CodexTexte.noeuds(), total = 0, plage = rangy.createRange(), ouverte = false;
		for (var i = 0; i < noeuds.length; i++) {
			var l = noeuds[i].nodeValue.length;
			if (!ouverte && debut <= total + l) {
				plage.setStart(noeuds[i], debut - total);
				ouverte = true;
			}
			if (ouverte && fin <= total + l) {
				plage.setEnd(noeuds[i], fin - total);
				return plage;
			}
			total += l;
		}
		return null;
	},

	/* Retire les éléments choisis en gardant leur texte. */
	deballer: function (elements) {
		for (var i = elements.length - 1; i >= 0; i--) {
			var e = elements[i], parent = e.parentNode;
			while (e.firstChild) parent.insertBefore(e.firstChild, e);
			parent.removeChild(e);
			parent.normalize();
		}
	}
};

/* Abscisse de #first-div, posé après le contenu : elle donne la largeur des colonnes remplies. */
function largeurTotale() {
	var fin = jQueryCodex("#first-div");
	return Math.round(fin.length ? fin.offset().left : document.body.scrollWidth);
}

function Codex_getLargeurTotale() {
	JSInterface.getOffsetWidth(String(largeurTotale()));
}

/* Nouvelle mesure après un changement de taille du texte. */
function offsetWidthPage() {
	JSInterface.calculNombrePage(String(largeurTotale()));
}

/* Ids des éléments placés avant l'abscisse x (bord droit de la page affichée). */
function Codex_ancreLaPlusProche(x, separateur) {
	var ids = [];
	var elements = document.body.querySelectorAll("[id]");
	for (var i = 0; i < elements.length; i++) {
		var id = elements[i].id;
		if (id === "first-div" || id === "empty-div") continue;
		if (jQueryCodex(elements[i]).offset().left < x) ids.push(id);
	}
	JSInterface.getAncreLaPlusProche(ids.join(separateur));
}

/* Abscisse de l'ancre '#id' ; 0 (début du chapitre) si elle n'existe pas. */
function Codex_positionAncre(selecteur) {
	var e = document.getElementById(String(selecteur).replace(/^#/, ""));
	JSInterface.getPositionAncre(String(e ? Math.round(jQueryCodex(e).offset().left) : 0));
}

/* Texte du début de la page qui commence à l'abscisse x (pixels de l'écran), pour un signet. */
function Codex_getTextAt(x, y) {
	var gauche = x / (window.devicePixelRatio || 1) - 1;
	var noeuds = CodexTexte.noeuds(), texte = "", r = document.createRange();
	for (var i = 0; i < noeuds.length && texte.length < CodexParam.longueurExtrait; i++) {
		if (texte === "") {
			if (/^\s*$/.test(noeuds[i].nodeValue)) continue;
			r.selectNodeContents(noeuds[i]);
			var rect = r.getBoundingClientRect();
			if (rect.right + window.pageXOffset < gauche) continue;
		}
		texte += noeuds[i].nodeValue.replace(/\s+/g, " ");
	}
	JSInterface.getText(texte.replace(/^\s+/, "").substring(0, CodexParam.longueurExtrait));
}

/* Page reprise du cache : elle se déclare prête comme au chargement. */
function cacheReady() {
	JSInterface.cacheReady();
}
