package smartdevelop.ir.eram.showcaseviewlib.config;

// Stand-in for the ShowCaseView library's gravity option (not the real one): auto puts the card above or below
// the target, whichever has more room.
public enum Gravity {
    /**
     * The library also offers center.
     */
    auto
}
