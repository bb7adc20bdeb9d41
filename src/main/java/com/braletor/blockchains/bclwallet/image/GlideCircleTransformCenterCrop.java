package com.braletor.blockchains.bclwallet.image;

import android.content.Context;

/**
 * Glide transformation that cuts the middle square of a picture into a circle (avatars): the
 * wallet tools' {@link com.braletor.tools.webthreej.function.image.GlideCircleTransformCenterCrop}.
 */
public class GlideCircleTransformCenterCrop extends com.braletor.tools.webthreej.function.image.GlideCircleTransformCenterCrop {

    public GlideCircleTransformCenterCrop(Context context) {
        super(context);
    }
}
