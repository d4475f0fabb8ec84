package com.dalveza.gnucashreporting.common;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

/**
 * Holds FreeMarker templates in memory; a template must be registered with loadTemplate under a
 * name before renderWithParams can find it by that name.
 */
public class TemplateToolkit {
    private final Configuration templateConfiguration;

    private StringTemplateLoader templateLoader = new StringTemplateLoader();

    public TemplateToolkit() {
        this.templateConfiguration = new Configuration(Configuration.VERSION_2_3_29);
        this.templateConfiguration.setTemplateLoader(templateLoader);
        // Whitespace stripping is off so lines holding only directives keep their whitespace and
        // output layout stays as written in the template.
        this.templateConfiguration.setWhitespaceStripping(false);
    }

    /**
     * Putting a template under a name already in use replaces the earlier text for that name, and
     * the cached copy is dropped so the next render uses the new text.
     */
    public void loadTemplate(String templateName, String template) throws IOException {
        templateLoader.putTemplate(templateName, template);
        templateConfiguration.removeTemplateFromCache(templateName);
    }

    /**
     * Any template or IO failure is rethrown unchecked, with the template name in the message;
     * nothing partial is returned.
     */
    public String renderWithParams(String templateName, Map<String, Object> params) {
        StringWriter stringWriter = new StringWriter();
        try {
            Template template = templateConfiguration.getTemplate(templateName);
            template.process(params, stringWriter);
        } catch (TemplateException | IOException e) {
            throw new RuntimeException("error processing [" + templateName + "]", e);
        }

        return stringWriter.toString();
    }
}
