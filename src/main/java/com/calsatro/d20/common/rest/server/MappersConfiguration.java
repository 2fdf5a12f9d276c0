/*
 * Spring configuration for the embedded server: it turns on Spring MVC, serves static pages and
 * the pdf.js build from the classpath, and publishes the two mapper maps as beans, which other
 * beans take by name.
 */
package com.calsatro.d20.common.rest.server;

import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;
import com.calsatro.d20.common.rest.mapping.mappers.impl.SavesModMapper;
import com.calsatro.d20.common.rest.mapping.mappers.impl.SkillPenaltyMapper;
import com.calsatro.d20.common.rest.mapping.mappers.impl.SkillsMapper;
import com.calsatro.d20.common.rest.mapping.mappers.impl.SpecialAbilityMapper;
import com.calsatro.d20.common.rest.mapping.mappers.impl.SpeedsMapper;
import com.calsatro.d20.common.rest.mapping.mappers.impl.TraitsMapper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Spring MVC set-up of the local REST server (JSON through Jackson) and the creature mappers.
 * "fieldsMappers" serve template bean properties by name; "dataMapMappers" serve the entries of
 * the "data" object, by the property name each mapper declares.
 */
@Configuration
@EnableWebMvc
public class MappersConfiguration implements WebMvcConfigurer {

	/**
	 * The pages the app's browsers show (the dice box, the card box) come from the classpath folder
	 * webapp, the servlet context's resource base, and the PDF handout page's pdf.js from its WebJar;
	 * the API's mappings come first.
	 */
	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		// A request for /pdf/build/x is read from the WebJar's legacy build folder; any other path
		// is read from the classpath folder webapp.
		registry.addResourceHandler("/pdf/build/**").addResourceLocations("classpath:/META-INF/resources/webjars/pdfjs-dist/3.11.174/legacy/build/");
		registry.addResourceHandler("/**").addResourceLocations("classpath:/webapp/");
	}

	@Bean
	public Map<String, Mapper> fieldsMappers() {
		// Keys are given explicitly here, since these mappers may report a null property name.
		Map<String, Mapper> mappers = new HashMap<>();
		mappers.put("skills", new SkillsMapper());
		mappers.put("specialAbilities", new SpecialAbilityMapper());
		mappers.put("speeds", new SpeedsMapper());
		return mappers;
	}

	@Bean
	public Map<String, Mapper> dataMapMappers() {
		Map<String, Mapper> mappers = new HashMap<>();
		for (Mapper mapper : new Mapper[] { new TraitsMapper(), new SavesModMapper(), new SkillPenaltyMapper() }) {
			// Keyed by each mapper's own property name; two mappers declaring the same name would
			// leave only the later one in the map.
			mappers.put(mapper.getPropertyName(), mapper);
		}
		return mappers;
	}
}
