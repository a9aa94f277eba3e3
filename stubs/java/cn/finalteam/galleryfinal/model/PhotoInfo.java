// Stand-in for the GalleryFinal picture picker library (cn.finalteam.galleryfinal): one picked
// (or cropped) picture, by its file path.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
