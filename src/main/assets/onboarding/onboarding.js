// Shared script for the onboarding pages. The pages talk to the app only by
// navigating to coobook://app/... command URLs, which the app intercepts.
var params = {};
var prefs = {};

(function () {
  var q = window.location.search.replace(/^\?/, "").split("&");
  for (var i = 0; i < q.length; i++) {
    if (!q[i]) continue;
    var kv = q[i].split("=");
    var key = decodeURIComponent(kv[0]);
    var val = kv.length > 1 ? kv.slice(1).join("=") : "";
    try { val = decodeURIComponent(val.replace(/\+/g, " ")); } catch (e) {}
    params[key] = val;
  }
})();

function $(id) { return document.getElementById(id); }

function go(url) { window.location.href = url; }

function command(name, data) {
  go("coobook://app/" + name + (data ? "/" + encodeURIComponent(JSON.stringify(data)) : ""));
}

function premiumShown() { command("premiumShown"); }
function buy(plan) { command("buy/" + plan); }
function askVoice(prompt) { go("coobook://app/voice/" + encodeURIComponent(prompt)); }
function finish() { command("continue", prefs); }

// Called by the app.
function setIAPValues(name, price, micros) {
  var els = document.querySelectorAll('[data-price="' + name + '"]');
  for (var i = 0; i < els.length; i++) els[i].textContent = price;
}

function handleSkip(from) { command("skip"); }

function askQuestion(text) {
  var el = $("answer");
  if (el) el.textContent = text;
}

// Slides / sections (weight.html).
function show(id) {
  var el = $(id);
  if (!el) return;
  var slides = document.querySelectorAll(".slide");
  for (var i = 0; i < slides.length; i++) slides[i].style.display = "none";
  el.style.display = "block";
  if (el.hasAttribute("data-premium")) premiumShown();
  if (id === "plan") listPlan();
}

function markChoices() {
  var btns = document.querySelectorAll(".choice");
  for (var i = 0; i < btns.length; i++) {
    var b = btns[i];
    b.className = prefs[b.getAttribute("data-q")] === b.getAttribute("data-v") ? "choice selected" : "choice";
  }
}

function choose(btn) {
  prefs[btn.getAttribute("data-q")] = btn.getAttribute("data-v");
  markChoices();
  var next = btn.getAttribute("data-next");
  if (next) show(next);
}

function listPlan() {
  var list = $("planList");
  if (!list) return;
  list.innerHTML = "";
  var btns = document.querySelectorAll(".choice");
  for (var q in prefs) {
    var text = q + ": " + prefs[q];
    for (var i = 0; i < btns.length; i++) {
      if (btns[i].getAttribute("data-q") === q && btns[i].getAttribute("data-v") === prefs[q]) text = btns[i].textContent;
    }
    var li = document.createElement("li");
    li.textContent = text;
    list.appendChild(li);
  }
  if (!list.firstChild) list.innerHTML = "<li>No preferences chosen yet.</li>";
}

(function init() {
  // The app may append "&android&dark" after the #anchor too, and an anchor after it.
  if (/[?&#]dark(&|#|$)/.test(window.location.href)) document.body.className += " dark";
  if (params.lang) document.documentElement.lang = params.lang;
  if (params.prefs) {
    try { prefs = JSON.parse(params.prefs) || {}; } catch (e) { prefs = {}; }
  }
  markChoices();
  var btns = document.querySelectorAll(".choice");
  for (var i = 0; i < btns.length; i++) btns[i].onclick = function () { choose(this); };

  if ($("code")) $("code").textContent = params.code || "";
  if (params.datanew === "1" && $("locked")) $("locked").style.display = "none";

  if (document.querySelector(".slide")) {
    var first = { premium: "slide6", change: "change", plan: "plan" }[params.pageType] || "slide1";
    var hash = window.location.hash.replace(/^#/, "").split("&")[0];
    show(hash && $(hash) && /(^| )slide( |$)/.test($(hash).className) ? hash : first);
  }
  if (document.body.hasAttribute("data-premium")) {
    window.addEventListener("load", premiumShown);
  }
})();
