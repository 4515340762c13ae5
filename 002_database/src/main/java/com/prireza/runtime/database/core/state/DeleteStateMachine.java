/*
 * A delete-statement state machine on the raw type: change does nothing, nexts returns null, and
 * isNext returns false.
 */
package com.prireza.runtime.database.core.state;

import java.util.List;

public class DeleteStateMachine extends AbstractStateMachine {

    @Override
    void change(Object from) {

    }

    @Override
    List nexts(Object from) {
        return null;
    }

    @Override
    boolean isNext(Object from, Object to) {
        return false;
    }
}
