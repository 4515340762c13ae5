/*
 * Groups message-queue exchange names into three nested enums: Default, Task and Resource. Each
 * constant holds a fixed exchange name string, read through getExchange. Default offers direct and
 * topic exchanges, Task holds action and result exchanges, and Resource holds one event exchange.
 */
package com.prireza.runtime.common.enums;

/**
 * 消息队列exchange定义
 */
public class PrirezaExchange {

    /**
     * 默认消息队列exchange
     */
    public enum Default {
        Direct("prireza.direct.exchange"), Topic("prireza.topic.exchange");

        private String exchange;

        Default(String exchange) {
            this.exchange = exchange;
        }

        public String getExchange() {
            return exchange;
        }
    }

    /**
     * 任务相关EXCHANGE
     */
    public enum Task {
        Action("task.action.exchange"), Result("task.result.exchange");

        private String exchange;

        Task(String exchange) {
            this.exchange = exchange;
        }

        public String getExchange() {
            return exchange;
        }
    }

    /**
     * 资源相关EXCHANGE
     */
    public enum Resource {
        Event("resource.event.exchange");

        private String exchange;

        Resource(String exchange) {
            this.exchange = exchange;
        }

        public String getExchange() {
            return exchange;
        }
    }
}
