package random.event.config;

/**
 * 事件触发方式
 */
public enum TriggerMode {
    /** 随机模式 */
    RANDOM,
    /** 监测模式 */
    MONITOR
}
