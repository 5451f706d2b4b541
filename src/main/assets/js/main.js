/*
 * The page side of the reader. InfoView adds this script to each page once it has finished
 * loading, and then calls these functions by javascript: URLs. Reading aloud hands the page to
 * Java one utterance at a time through the Ext bridge.
 */
var utterances = [];
var nextUtterance = 0;

var search = { text: null, matches: [], index: -1 };

// Starts reading the page aloud: one utterance for each heading, paragraph and list item.
function syn() {
	utterances = [];
	var blocks = document.body.querySelectorAll('h1, h2, h3, h4, h5, h6, p, li');
	for (var i = 0; i < blocks.length; i++) {
		var text = blocks[i].textContent.replace(/\s+/g, ' ').trim();
		if (text.length > 0)
			utterances.push(text);
	}
	nextUtterance = 0;
	nextutt();
}

// Called by Java each time an utterance has been spoken.
function nextutt() {
	if (nextUtterance < utterances.length)
		Ext.setutt(utterances[nextUtterance++]);
	else
		Ext.endsyn();
}

// Every place in the page's text where text stands, ignoring case.
function findMatches(text) {
	var matches = [];
	var needle = text.toLowerCase();
	var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
	var node;
	while ((node = walker.nextNode())) {
		var hay = node.nodeValue.toLowerCase();
		var at = hay.indexOf(needle);
		while (at >= 0) {
			matches.push({ node: node, start: at });
			at = hay.indexOf(needle, at + needle.length);
		}
	}
	return matches;
}

// Selects the match step places on from the current one, wrapping around the page.
function searchStep(text, step) {
	if (text.length == 0)
		return;
	if (text !== search.text) {
		search = { text: text, matches: findMatches(text), index: step > 0 ? -1 : 0 };
	}
	var count = search.matches.length;
	if (count == 0)
		return;
	search.index = (search.index + step + count) % count;
	var match = search.matches[search.index];
	var range = document.createRange();
	range.setStart(match.node, match.start);
	range.setEnd(match.node, match.start + text.length);
	var selection = window.getSelection();
	selection.removeAllRanges();
	selection.addRange(range);
	match.node.parentNode.scrollIntoView();
}

function searchNext(text) {
	searchStep(text, 1);
}

function searchPrev(text) {
	searchStep(text, -1);
}

function resetSearch() {
	search = { text: null, matches: [], index: -1 };
	window.getSelection().removeAllRanges();
}
