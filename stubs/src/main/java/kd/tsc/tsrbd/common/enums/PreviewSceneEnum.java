/*
 * Stand-in for the sister base-data module's preview scenes: a scene id with the channel category
 * it previews; the combined key names the scene on a preview tab.
 */
package kd.tsc.tsrbd.common.enums;

public enum PreviewSceneEnum {
    OFFER_SCENE(1070L, "email");

    private final long sceneId;
    private final String category;

    PreviewSceneEnum(long sceneId, String category) {
        this.sceneId = sceneId;
        this.category = category;
    }

    public String getCombKey() {
        return sceneId + "_" + category;
    }
}
