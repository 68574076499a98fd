package smartdevelop.ir.eram.showcaseviewlib.config;

// Stand-in for the ShowCaseView library's dismiss option (not the real one): a click outside the card, or on
// the target view.
public enum DismissType {
    outside, targetView
}
