/* Un appui sur une image l'ouvre dans la popup de zoom : codex://imageZoom#x=<adresse>. */
document.addEventListener("click", function (e) {
	if (e.target.nodeName === "IMG") {
		window.location.href = "codex://imageZoom#x=" + e.target.src;
	}
});
