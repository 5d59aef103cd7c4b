/* Réglages des scripts de lecture (chargé avant ou après jQuery selon l'en-tête : sans dépendance). */
var CodexParam = {
	/* Classes des surlignages posés dans le chapitre. */
	classeAnnotation: "Codex_Annotation",
	classeRecherche: "Codex_SearchHighlight",
	classeOccurrenceCourante: "Codex_SearchCurrent",
	/* Préfixe de l'id de l'occurrence courante, repris par LectureController. */
	prefixeOccurrence: "Codex_SearchOccurence_",
	/* Longueur du texte renvoyé pour un signet (SignetsGadget le coupe à 200). */
	longueurExtrait: 200
};
