package cc.melvilor.octopus.service.impl;

/**
 * groovy语言的扩展服务
 */
public class GroovyExpansionService extends DefaultExpansionService {


}
