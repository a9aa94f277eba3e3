// Stand-in for the GalleryFinal picture picker library (cn.finalteam.galleryfinal): what a pick
// does after the choice (crop or not, and to which shape).
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private final boolean enableCrop;
    private final boolean forceCrop;
    private final boolean cropSquare;
    private final int cropWidth;
    private final int cropHeight;

    private FunctionConfig(Builder b) {
        enableCrop = b.enableCrop;
        forceCrop = b.forceCrop;
        cropSquare = b.cropSquare;
        cropWidth = b.cropWidth;
        cropHeight = b.cropHeight;
    }

    /** The picker has no crop screen to skip, so an enabled crop is always done. */
    public boolean isCrop() {
        return enableCrop || forceCrop;
    }

    /** Square, unless a width and height are given and square was not asked for. */
    public boolean isCropSquare() {
        return cropSquare || cropWidth <= 0 || cropHeight <= 0;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public static class Builder {
        /** The picker offers no camera entry, so this is only accepted. */
        private boolean enableCamera;
        private boolean enableCrop;
        private boolean forceCrop;
        private boolean cropSquare;
        private int cropWidth;
        private int cropHeight;

        public Builder setEnableCamera(boolean enableCamera) {
            this.enableCamera = enableCamera;
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            this.enableCrop = enableCrop;
            return this;
        }

        public Builder setForceCrop(boolean forceCrop) {
            this.forceCrop = forceCrop;
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            this.cropSquare = cropSquare;
            return this;
        }

        public Builder setCropWidth(int cropWidth) {
            this.cropWidth = cropWidth;
            return this;
        }

        public Builder setCropHeight(int cropHeight) {
            this.cropHeight = cropHeight;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
