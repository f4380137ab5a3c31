// Stand-in for the Unity LevelPlay mediation SDK (not served by any registry): only the members this app calls. No ad content.
package com.unity3d.mediation;

import java.util.List;

/** What LevelPlay.init is asked to set up: the app key and the legacy ad formats. */
public class LevelPlayInitRequest {

    private final String appKey;
    private final List<LevelPlay.AdFormat> legacyAdFormats;

    LevelPlayInitRequest(String appKey, List<LevelPlay.AdFormat> legacyAdFormats) {
        this.appKey = appKey;
        this.legacyAdFormats = legacyAdFormats;
    }

    public static class Builder {

        private final String appKey;
        private List<LevelPlay.AdFormat> legacyAdFormats;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> legacyAdFormats) {
            this.legacyAdFormats = legacyAdFormats;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, legacyAdFormats);
        }
    }
}
