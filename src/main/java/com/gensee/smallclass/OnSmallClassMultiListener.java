/*
 * Lets small class code ask its host for the UserInfo returned as self.
 */
package com.gensee.smallclass;

import com.gensee.routine.UserInfo;

public interface OnSmallClassMultiListener {

    UserInfo getSelf();
}
