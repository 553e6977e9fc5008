/*
 * Stand-in for the host platform's HR flex panel metadata and its builder; only the key reaches
 * the panel, the layout settings are not kept.
 */
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp extends FlexPanelAp {
    public static class Builder {
        private final HRFlexPanelAp panel = new HRFlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        public Builder setDirection(String direction) {
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            return this;
        }

        public Builder setWrap(boolean wrap) {
            return this;
        }

        public Builder setGrow(int grow) {
            return this;
        }

        public Builder setShrink(int shrink) {
            return this;
        }

        public Builder setMarginBottom(String marginBottom) {
            return this;
        }

        public HRFlexPanelAp build() {
            return panel;
        }
    }
}
