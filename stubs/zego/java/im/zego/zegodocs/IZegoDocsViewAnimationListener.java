// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): animations ZegoDocsView plays on the user's click.
package im.zego.zegodocs;

public interface IZegoDocsViewAnimationListener {
    /**
     * animationInfo describes the animation, for replaying it elsewhere with playAnimation.
     */
    void onPlayAnimation(String animationInfo);
}
