package com.prireza.runtime.common.enums;

/**
 * 功能描述:  资源类型
 */
public enum ResourceCategory {
    Computer,
    /**
     * 存储池
     */
    Storage,
    /**
     * 私有网络
     */
    Vpc,
    /**
     * 内部网路
     */
    Network,
    /**
     * 数据库
     */
    Database,
    /**
     * 中间件
     */
    Middleware,
    /**
     * 负载均衡
     */
    LoadBalance,
    /**
     * 交换机
     */
    Switch,
    /**
     * 路由器
     */
    Router,
    /**
     * 防火墙
     */
    Firewall,
    /**
     * 被监控应用程序
     */
    Application,
    /**
     * 被监控应用程序实例
     */
    AppInstance,
    /**
     * 应用服务器
     */
    WebServer,
    /**
     * 浮动IP
     */
    FloatingIp,
    /**
     * 防火墙策略组
     */
    FirewallPolicy,
    /**
     * 防火墙规则
     */
    FirewallRule,
    /**
     * 虚拟机安全组
     */
    SecurityGroup,
    /**
     * 镜像
     */
    Image,
    /**
     * 快照
     */
    Snapshot;
}
