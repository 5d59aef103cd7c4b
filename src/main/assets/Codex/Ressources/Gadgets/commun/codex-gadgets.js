/*
 * Fonctions communes aux pages des gadgets Codex.
 * Les pages répondent à l'application en naviguant vers des liens codex://hote[?requete]#fragment,
 * que le client Java de la WebView lit dans shouldOverrideUrlLoading.
 */
var Codex = {
	/** Envoie un lien codex:// à l'application. */
	lien: function (url) {
		window.location.href = url;
	},

	/** Valeur encodée une fois : le client la lit avec URI.getFragment() ou URI.getQuery(). */
	enc: function (v) {
		return encodeURIComponent(v == null ? "" : String(v));
	},

	/** Valeur encodée deux fois : le client la décode encore avec URLDecoder.decode. */
	enc2: function (v) {
		return encodeURIComponent(encodeURIComponent(v == null ? "" : String(v)));
	},

	/** Chemin relatif encodé segment par segment, les '/' gardés (lu par URI.getPath()). */
	chemin: function (c) {
		return String(c == null ? "" : c).split("/").map(encodeURIComponent).join("/");
	},

	/** Décode un texte encodé par java.net.URLEncoder (les espaces y sont des '+'). */
	decodeForm: function (s) {
		if (s == null) return "";
		try {
			return decodeURIComponent(String(s).replace(/\+/g, " "));
		} catch (e) {
			return String(s);
		}
	},

	/** Échappe un texte pour l'insérer dans du HTML. */
	html: function (t) {
		return String(t == null ? "" : t).replace(/&/g, "&amp;").replace(/</g, "&lt;")
			.replace(/>/g, "&gt;").replace(/"/g, "&quot;").replace(/'/g, "&#39;");
	},

	/** Affiche ou masque un élément par son id (classe 'cache'). */
	afficher: function (id, visible) {
		var e = document.getElementById(id);
		if (e) e.className = e.className.replace(/\s*\bcache\b/g, "") + (visible ? "" : " cache");
	},

	/** Mode d'affichage : 'paysage' ou 'portrait', posé en classe sur l'élément html. */
	orientation: function (mode) {
		document.documentElement.className = mode;
	},

	/** Adresse de la vignette d'une publication : racine + miniatureCouverture. */
	couverture: function (p) {
		return (p.racine || "") + (p.miniatureCouverture || "");
	},

	/** Vrai pour true ou "true". */
	vrai: function (v) {
		return v === true || v === "true";
	},

	/**
	 * Construit la fiche d'une publication : vignette, titre, auteur et une liste de boutons
	 * [libellé, lien codex://].
	 */
	fiche: function (p, boutons) {
		var li = document.createElement("li");
		li.className = "publication";
		li.setAttribute("data-id", p.id);
		var h = "<img class='couverture' src='" + Codex.html(Codex.couverture(p)) + "' alt=''/>"
			+ "<div class='texte'><div class='titre'>" + Codex.html(p.titre) + "</div>"
			+ "<div class='auteur'>" + Codex.html(p.auteur) + "</div><div class='boutons'>";
		for (var i = 0; i < boutons.length; i++) {
			h += "<a class='bouton' href='" + Codex.html(boutons[i][1]) + "'>" + Codex.html(boutons[i][0]) + "</a> ";
		}
		li.innerHTML = h + "</div></div>";
		return li;
	}
};

/* Orientation demandée par l'application (les noms varient selon les clients Java). */
function Codex_landscape() { Codex.orientation("paysage"); }
function Codex_portrait() { Codex.orientation("portrait"); }
function Codex_LandscapeOrientation() { Codex.orientation("paysage"); }
function Codex_PortraitOrientation() { Codex.orientation("portrait"); }
