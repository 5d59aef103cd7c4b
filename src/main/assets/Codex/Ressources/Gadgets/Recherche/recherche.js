/* État de la recherche plein texte, commun à l'en-tête et à la liste des résultats. */
function Codex_majNbOccurrences(n) {
	document.getElementById("nb").textContent = n + " résultat(s)";
}

function Codex_rechercheDemarree() {
	document.getElementById("etat").textContent = "Recherche en cours…";
}

function Codex_rechercheFinie() {
	document.getElementById("etat").textContent = "";
}

/* Boutons précédent / suivant : true ou false pour chacun. */
function Codex_EtatPrecedentSuivant(precedent, suivant) {
	Codex.afficher("precedent", precedent === true || precedent === "true");
	Codex.afficher("suivant", suivant === true || suivant === "true");
}
