// Stand-in for GSYVideoPlayer's BarrelBlurEffect: a GL shader effect in the library, which only takes effect
// with its GL render view. The players here render to a TextureView, so, as with the library's default render
// type, the effect is only kept. Written from this project's calls.
package com.shuyu.gsyvideoplayer.render.effect;

public class BarrelBlurEffect {
}
