package org.ixrilix.common.time;

/**
 * 생성 시점부터의 실행 시간
 */
public class RunningTime extends com.seomse.commons.utils.time.RunningTime {
}
