package com.melnovex.pooltempsensor.utility;

import java.util.UUID;

/**
 *  UUIDs used by Pool Podz.
 */
public class PoolPodzUuids {

    /**
     * Shares its suffix with the custom characteristic UUIDs in PoolPodzGattAttributes.
     */
    public final static UUID poolPodzCustomServiceUuid = UUID.fromString("2de55580-1925-11e6-b6ba-3e1d05defe78");
}
