// Stand-in for the Jiguang IMUI chat library (cn.jiguang.imui): how the message list loads the
// pictures of a message (avatars, images, video covers); the app supplies it.
package cn.jiguang.imui.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadAvatarImage(ImageView avatarImageView, String string);

    void loadImage(ImageView imageView, String string);

    void loadVideo(ImageView imageCover, String uri);
}
