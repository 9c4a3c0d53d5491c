/*
 * Builds a single shared Spring AMQP RabbitTemplate when the class loads, from the mq.* settings
 * read through PropertiesUtils. The template is bound to the configured exchange. Callers fetch it
 * with getRabbitTemplate and call close to shut the connection factory down.
 */
package cn.dalbelia.mq.utils;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class RabbitMqUtils {

    private RabbitMqUtils() {
        throw new UnsupportedOperationException();
    }

    private static final String HOST = PropertiesUtils.getConfig("mq.host");
    private static final String VHOST = PropertiesUtils.getConfig("mq.vhost");
    /**
     * NumberUtils.toInt gives 0 when mq.port is missing or not a number.
     */
    private static final int PORT = NumberUtils.toInt(PropertiesUtils.getConfig("mq.port"));
    private static final String USER = PropertiesUtils.getConfig("mq.user");
    private static final String PASSWORD = PropertiesUtils.getConfig("mq.password");
    private static final String EXCHANGE = PropertiesUtils.getConfig("mq.exchange");

    private static RabbitTemplate rabbitTemplate;
    private static final CachingConnectionFactory cachingConnectionFactory = new CachingConnectionFactory();

    static {
        cachingConnectionFactory.setHost(HOST);
        cachingConnectionFactory.setVirtualHost(VHOST);
        cachingConnectionFactory.setPort(PORT);
        cachingConnectionFactory.setUsername(USER);
        cachingConnectionFactory.setPassword(PASSWORD);
        // The template sends through this caching factory, and sends that name no exchange go to
        // EXCHANGE.
        rabbitTemplate = new RabbitTemplate(cachingConnectionFactory);
        rabbitTemplate.setExchange(EXCHANGE);
    }

    public static RabbitTemplate getRabbitTemplate() {
        return rabbitTemplate;
    }

    /**
     * Destroys the factory, closing its cached connections; nothing here rebuilds the factory or
     * the template afterwards.
     */
    public static void close() {
        if (cachingConnectionFactory != null) {
            cachingConnectionFactory.destroy();
        }
    }
}
