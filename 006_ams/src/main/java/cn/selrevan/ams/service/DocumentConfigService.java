/*
 * Spring service bean with no members, so it adds no behavior.
 */
package cn.selrevan.ams.service;

import org.springframework.stereotype.Service;

@Service
public class DocumentConfigService {
}
