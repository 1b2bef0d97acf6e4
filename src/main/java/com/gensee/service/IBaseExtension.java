package com.gensee.service;

import com.gensee.entity.LoginResEntity;

/**
 * A room extension that needs the login result and receives the room's pushed messages.
 */
public interface IBaseExtension {

    void init(LoginResEntity entity);

    void notify(String result);
}
