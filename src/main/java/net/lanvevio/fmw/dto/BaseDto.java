package net.lanvevio.fmw.dto;

import java.io.Serializable;

/**
 * DTO基底クラス<br/>
 *
 */
public class BaseDto implements Serializable {
}
