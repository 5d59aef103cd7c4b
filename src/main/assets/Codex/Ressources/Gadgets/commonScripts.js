/* Fin des pages de lecture : rangy est chargé ; la page se déclare prête une fois affichée. */
rangy.init();
window.addEventListener("load", function () {
	JSInterface.readyPage();
});
